/*
 * Builds a list row from a list of button models, creating one FormBoxWidget per model and
 * registering it with the entry's listeners. The models and buttons lists are matched by index,
 * and subclasses rely on that pairing when they place or inspect buttons. Every tick and every
 * render re-reads each model's active supplier. Render then lays the buttons out again from the
 * row geometry the list passes in, and draws them with their text labels or icons plus any hover
 * tooltip.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A row of equal buttons across the whole row. */
public class ActionStripListEntry extends ConfigScreenList.Entry {
    /**
     * Built with List.copyOf, so adding to or removing from the caller's list later does not
     * change the buttons; element i here belongs to buttons element i.
     */
    protected final List<ButtonModel> models;
    protected final List<FormBoxWidget> buttons = new ArrayList<>();

    /**
     * One button: a text label or, when icon is set, a square icon. danger marks a removing
     * action, whose icon is drawn in the fail colours.
     */
    public record ButtonModel(Supplier<String> label, @Nullable DelegatedStencilElement icon,
                              @Nullable Supplier<List<Component>> tooltip, Runnable onClick,
                              IntSupplier color, BooleanSupplier active, boolean danger) {
    }

    public ActionStripListEntry(List<ButtonModel> models) {
        this.models = List.copyOf(models);
        for (ButtonModel model : this.models) {
            // The button starts at 1 by 1 because place sets its real position and size on every
            // render.
            FormBoxWidget button = new FormBoxWidget(0, 0, 1, 1);
            button.withCallback(model.onClick());
            // Only icon buttons get a drawn element, and danger decides between the fail gradient
            // and the default BoxWidget gradient for this button; text buttons have their label
            // drawn separately in renderButtons.
            if (model.icon() != null) {
                button.showingElement(model.icon().withElementRenderer(model.danger()
                        ? PonderIconStencils.failGradient(button) : BoxWidget.gradientFactory.apply(button)));
            }
            buttons.add(button);
            // Adding the button to listeners makes it a child of the entry, so it can receive the
            // row's input.
            listeners.add(button);
        }
    }

    public static ButtonModel button(Supplier<String> label, @Nullable Supplier<List<Component>> tooltip,
                                     Runnable onClick, IntSupplier color, BooleanSupplier active) {
        return new ButtonModel(label, null, tooltip, onClick, color, active, false);
    }

    public static ButtonModel rowIconButton(DelegatedStencilElement icon, Runnable onClick,
                                            Supplier<List<Component>> tooltip, BooleanSupplier active, boolean danger) {
        // The empty label means icon buttons add empty text to the narration, and the white colour
        // is never read because renderButtons draws no label for icons.
        return new ButtonModel(() -> "", icon, tooltip, onClick, () -> 0xFFFFFF, active, danger);
    }

    @Override
    public void tick() {
        for (int i = 0; i < buttons.size(); i++) {
            // Reading active here means the button follows its supplier between renders as well as
            // during them.
            buttons.get(i).active = models.get(i).active().getAsBoolean();
            buttons.get(i).tick();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        int gap = EntryTextSupport.multiControlGap();
        int left = EntryTextSupport.contentLeft(x);
        // Worked example: a row 200 wide gives a content width of 188, and three buttons with a
        // gap of 4 leave 188 - 8 = 180, so each button is 60 wide at left, left + 64 and left +
        // 128.
        int available = EntryTextSupport.contentWidth(width) - gap * (buttons.size() - 1);
        // With no models, this guard avoids a division by zero and the loop places nothing; pixels
        // lost to integer division stay unused at the right end.
        int each = buttons.isEmpty() ? 0 : available / buttons.size();
        for (int i = 0; i < buttons.size(); i++) {
            place(buttons.get(i), left + i * (each + gap), EntryTextSupport.fullButtonY(y, height), each,
                    EntryTextSupport.fullButtonHeight(height));
        }
        renderButtons(graphics, mouseX, mouseY, partialTicks);
    }

    /** Positions a button; the row lays its buttons out anew on every frame. */
    protected static void place(BoxWidget button, int x, int y, int width, int height) {
        button.setX(x);
        button.setY(y);
        // The width is clamped to at least 1, so rows narrower than their gaps still give the
        // button a positive width.
        button.setWidth(Math.max(1, width));
        button.setHeight(height);
    }

    /** Draws each button with its label and, over a hovered button, its tooltip. */
    protected void renderButtons(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        for (int i = 0; i < buttons.size(); i++) {
            FormBoxWidget button = buttons.get(i);
            ButtonModel model = models.get(i);
            // Active is read again just before drawing, so the gradient picked by
            // updateGradientFromState matches the supplier's current value.
            button.active = model.active().getAsBoolean();
            button.updateGradientFromState();
            button.render(graphics, mouseX, mouseY, partialTicks);
            if (model.icon() == null)
                EntryTextSupport.drawButtonLabel(graphics, button, model.label().get(), model.color().getAsInt());
            // The tooltip supplier is only called while its button is hovered.
            if (button.isHovered() && model.tooltip() != null)
                graphics.renderComponentTooltip(Minecraft.getInstance().font, model.tooltip().get(), mouseX, mouseY);
        }
    }

    @Override
    public Component getNarration() {
        // Joins every model's current label with commas; icon buttons add empty entries.
        return Component.literal(String.join(", ", models.stream().map(model -> model.label().get()).toList()));
    }
}
