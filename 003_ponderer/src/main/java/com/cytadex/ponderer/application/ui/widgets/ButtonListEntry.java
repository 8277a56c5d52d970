/*
 * Draws a labelled config-style row with one FormBoxWidget at its right edge, vertically centred,
 * showing the current valueLabel as its caption. Clicks go to onClick. The caption, colour and
 * optional button tooltip are re-read from their suppliers on every frame, so the row shows
 * whatever those suppliers return at that moment. A second tooltip, built from the label and
 * tooltipKey, appears only while the mouse is over the row to the left of the button.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A labelled row with one button at the right that shows the current value. */
public class ButtonListEntry extends ConfigScreenList.LabeledEntry {
    /**
     * This default applies when the caller passes a width of 0 or less.
     */
    private static final int BUTTON_WIDTH = 90;
    private final FormBoxWidget button;
    private final int buttonWidth;
    @Nullable
    private final Supplier<String> buttonTooltip;
    private final IntSupplier color;
    @Nullable
    private final String tooltipKey;
    private final Supplier<String> valueLabel;

    public ButtonListEntry(String labelKey, @Nullable String tooltipKey, Runnable onClick, Supplier<String> valueLabel) {
        this(labelKey, tooltipKey, onClick, valueLabel, BUTTON_WIDTH, null, () -> 0xFFFFFF);
    }

    /** A button of the given width (a width of 0 or less takes the default), with its own tooltip and label colour. */
    public ButtonListEntry(String labelKey, @Nullable String tooltipKey, Runnable onClick, Supplier<String> valueLabel,
                           int buttonWidth, @Nullable Supplier<String> buttonTooltip, IntSupplier color) {
        super(UIText.of(labelKey));
        this.tooltipKey = tooltipKey;
        this.valueLabel = valueLabel;
        this.buttonWidth = buttonWidth > 0 ? buttonWidth : BUTTON_WIDTH;
        this.buttonTooltip = buttonTooltip;
        this.color = color;
        // The height of 18 is used again in render; x and y are replaced on every frame.
        this.button = new FormBoxWidget(0, 0, this.buttonWidth, 18);
        button.withCallback(onClick);
        listeners.add(button);
    }

    @Override
    public void tick() {
        super.tick();
        button.tick();
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
        // The button never takes more than half the row: in a row 150 wide, a 90-wide button
        // shrinks to 75.
        int buttonWidth = Math.min(this.buttonWidth, width / 2);
        ActionStripListEntry.place(button, EntryTextSupport.contentRight(x, width) - buttonWidth,
                y + (height - 18) / 2, buttonWidth, 18);
        button.updateGradientFromState();
        button.render(graphics, mouseX, mouseY, partialTicks);
        EntryTextSupport.drawButtonLabel(graphics, button, valueLabel.get(), color.getAsInt());
        if (button.isHovered() && buttonTooltip != null)
            graphics.renderTooltip(font, Component.literal(buttonTooltip.get()), mouseX, mouseY);
        // The mouseX < button.getX() check keeps the label tooltip away from the button itself,
        // where the button's own tooltip shows instead.
        if (hovered && tooltipKey != null && mouseX < button.getX())
            graphics.renderComponentTooltip(font, List.of(Component.literal(label), Component.translatable(tooltipKey)), mouseX, mouseY);
    }

    @Override
    public Component getNarration() {
        // Narration speaks the row label followed by the value currently shown.
        return Component.literal(label + ": " + valueLabel.get());
    }
}
