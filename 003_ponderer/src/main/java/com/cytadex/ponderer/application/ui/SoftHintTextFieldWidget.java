/*
 * Text field that draws its hint itself in dim grey, only while the field is empty, shortened with
 * "..." when it is too wide. Both setHint overloads store the hint text and give the superclass an
 * empty hint, so the inherited hint drawing has nothing to show.
 */
package com.cytadex.ponderer.application.ui;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SoftHintTextFieldWidget extends HintableTextFieldWidget {

    private static final int SOFT_HINT_COLOR = 0xFF505050;

    private final Font hintFont;
    private String softHint;

    public SoftHintTextFieldWidget(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
        this.hintFont = font;
    }

    public void setHint(String hint) {
        setHint(hint == null ? null : Component.literal(hint));
    }

    @Override
    public void setHint(Component hint) {
        softHint = hint == null ? null : hint.getString();
        // The superclass receives an empty component; only renderWidget draws the stored text.
        super.setHint(Component.empty());
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);

        if (softHint == null || softHint.isEmpty()) {
            return;
        }
        if (!this.getValue().isEmpty()) {
            return;
        }

        // Leaves 5 px on each side. For a width of 100, the hint may use 90 px; longer text is cut
        // to 90 minus the width of "..." and then "..." is appended.
        int maxW = this.getWidth() - 10;
        String displayHint = softHint;
        if (hintFont.width(displayHint) > maxW) {
            displayHint = hintFont.plainSubstrByWidth(displayHint, maxW - hintFont.width("...")) + "...";
        }

        // Assumes 8 px tall text and centers it vertically in the field.
        graphics.drawString(hintFont, displayHint, this.getX() + 5, this.getY() + (this.getHeight() - 8) / 2, SOFT_HINT_COLOR);
    }
}
