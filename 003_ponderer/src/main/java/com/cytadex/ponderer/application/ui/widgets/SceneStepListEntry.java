/*
 * Draws one step row: a title and summary read from suppliers each frame, an optional key frame
 * bar, and right-aligned icon buttons. The constructor builds one FormBoxWidget per IconButton
 * model, and the two lists share indices, so buttons.get(i) belongs to models.get(i) in tick and
 * render. Each render places the buttons, fits the text into the space that remains, then draws
 * the buttons. A left click that misses every button runs onOpen.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * One step of a step list: its numbered title and summary, a mark when it starts a key frame, and
 * square icon buttons at the right. Clicking the text opens the step.
 */
public class SceneStepListEntry extends ConfigScreenList.Entry {
    /**
     * The icon's size; each button square is 4 pixels larger, so 16.
     */
    private static final int ICON_SIZE = 12;

    /** An icon button; shift-click runs onShiftClick when there is one, and a selected button is framed. */
    public record IconButton(ScreenElement icon, Supplier<List<Component>> tooltip, Runnable onClick,
                             @Nullable Runnable onShiftClick, BooleanSupplier active, boolean selected) {
    }

    private final Supplier<String> title;
    private final Supplier<String> summary;
    private final BooleanSupplier keyFrame;
    @Nullable
    private final Runnable onOpen;
    /**
     * Copied so that later changes to the caller's list cannot break the index pairing with
     * buttons.
     */
    private final List<IconButton> models;
    private final List<FormBoxWidget> buttons = new ArrayList<>();

    public SceneStepListEntry(Supplier<String> title, Supplier<String> summary, BooleanSupplier keyFrame,
                              @Nullable Runnable onOpen, List<IconButton> buttons) {
        this.title = title;
        this.summary = summary;
        this.keyFrame = keyFrame;
        this.onOpen = onOpen;
        this.models = List.copyOf(buttons);
        for (IconButton model : models) {
            // The 1x1 size is a placeholder; render sets the real bounds every frame.
            FormBoxWidget button = new FormBoxWidget(0, 0, 1, 1);
            // The shift choice is made when the click happens, and it falls back to onClick when
            // there is no shift handler.
            button.withCallback(() -> (model.onShiftClick() != null && Screen.hasShiftDown()
                    ? model.onShiftClick() : model.onClick()).run());
            // A stencil is used as given and a PondererGuiIcons value is turned into a stencil at
            // ICON_SIZE; any other element gives null, and that button shows no icon.
            DelegatedStencilElement stencil = model.icon() instanceof DelegatedStencilElement element ? element
                    : model.icon() instanceof PondererGuiIcons icon ? icon.asStencil(ICON_SIZE) : null;
            // The REMOVE icon is filled with the fail gradient and every other icon with the
            // standard state gradient.
            if (stencil != null) button.showingElement(stencil.withElementRenderer(model.icon() == PondererGuiIcons.REMOVE
                    ? PonderIconStencils.failGradient(button) : BoxWidget.gradientFactory.apply(button)));
            this.buttons.add(button);
            listeners.add(button);
        }
    }

    public static IconButton iconButton(ScreenElement icon, Supplier<List<Component>> tooltip, Runnable onClick,
                                        @Nullable Runnable onShiftClick, BooleanSupplier active) {
        return iconButton(icon, tooltip, onClick, onShiftClick, active, false);
    }

    public static IconButton iconButton(ScreenElement icon, Supplier<List<Component>> tooltip, Runnable onClick,
                                        @Nullable Runnable onShiftClick, BooleanSupplier active, boolean selected) {
        return new IconButton(icon, tooltip, onClick, onShiftClick, active, selected);
    }

    @Override
    public void tick() {
        for (int i = 0; i < buttons.size(); i++) {
            // Each tick copies the model's active flag into the button before ticking it.
            buttons.get(i).active = models.get(i).active().getAsBoolean();
            buttons.get(i).tick();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        Font font = Minecraft.getInstance().font;
        if (hovered) graphics.fill(x, y, x + width, y + height, 0x20FFFFFF);
        // The key frame mark is a 2-pixel bar on the left edge, inset 2 pixels at the top and
        // bottom.
        if (keyFrame.getAsBoolean()) graphics.fill(x, y + 2, x + 2, y + height - 2, 0xFFFFDD77);
        int square = ICON_SIZE + 4;
        int gap = 2;
        int right = EntryTextSupport.contentRight(x, width);
        int buttonY = y + (height - square) / 2;
        // The last model gets the rightmost square; with three buttons and right edge R they start
        // at R - 52, R - 34 and R - 16, leaving right at R - 54.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            right -= square;
            FormBoxWidget button = buttons.get(i);
            button.setX(right);
            button.setY(buttonY);
            button.setWidth(square);
            button.setHeight(square);
            right -= gap;
        }
        int left = EntryTextSupport.contentLeft(x);
        // Keeps a 4-pixel margin before the buttons, clamped at 0 when the buttons fill the row.
        int textWidth = Math.max(0, right - left - 4);
        // The title sits 9 pixels above the row's middle and the summary 1 pixel below it, each
        // cut to textWidth.
        graphics.drawString(font, font.plainSubstrByWidth(title.get(), textWidth), left, y + height / 2 - 9, 0xFFFFFFFF);
        graphics.drawString(font, font.plainSubstrByWidth(summary.get(), textWidth), left, y + height / 2 + 1, 0xFFA0A0A0);
        for (int i = 0; i < buttons.size(); i++) {
            FormBoxWidget button = buttons.get(i);
            IconButton model = models.get(i);
            // Active is set again at render time so the drawn state follows the supplier between
            // ticks.
            button.active = model.active().getAsBoolean();
            // The selection frame is filled 1 pixel beyond the button before the button draws, so
            // only a border shows.
            if (model.selected())
                graphics.fill(button.getX() - 1, button.getY() - 1, button.getX() + button.getWidth() + 1,
                        button.getY() + button.getHeight() + 1, 0xFFFFDD77);
            button.updateGradientFromState();
            button.render(graphics, mouseX, mouseY, partialTicks);
            if (button.isHovered()) graphics.renderComponentTooltip(font, model.tooltip().get(), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Listeners get the click first.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // Inactive buttons take no click, so only the text part of the row opens the step.
        for (FormBoxWidget widget : buttons) if (widget.isMouseOver(mouseX, mouseY)) return false;
        // Only the left button (0) opens the step, and only when onOpen was given.
        if (onOpen == null || button != 0) return false;
        onOpen.run();
        return true;
    }

    @Override
    public Component getNarration() {
        return Component.literal(title.get() + ", " + summary.get());
    }
}
