/*
 * Draws a section title sitting just above a one-pixel divider. Both are placed relative to the
 * bottom of the row's full-button area, and the title is clipped to the available width.
 */
package com.cytadex.ponderer.application.ui.widgets;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class SectionHeaderRenderer {
    static final int TEXT_COLOR = 0xFFCCCC77;
    private static final int HIGHLIGHT_COLOR = 0xFFF3D46B;
    private static final int LINE_COLOR = 0x40FFFFFF;
    private static final int TEXT_LINE_GAP = 2;
    private static final int BOTTOM_PADDING = 2;

    private SectionHeaderRenderer() {
    }

    /**
     * Takes the higher of the row bottom and the button bottom, then lifts it by the padding plus
     * one. Example: row y=100, height 20 and button bottom 118 give min(120, 118) - 2 - 1 = 115.
     */
    private static int lineY(int rowY, int rowHeight) {
        int buttonBottom = EntryTextSupport.fullButtonY(rowY, rowHeight)
                + EntryTextSupport.fullButtonHeight(rowHeight);
        return Math.min(rowY + rowHeight, buttonBottom) - BOTTOM_PADDING - 1;
    }

    /**
     * With lineY 115 and a 9 px font, the base is 113 and the text top is 104.
     */
    public static int textY(Font font, int rowY, int rowHeight) {
        int lineBase = lineY(rowY, rowHeight) - TEXT_LINE_GAP;
        // The title sits just above the divider line.
        return lineBase - font.lineHeight;
    }

    public static void render(GuiGraphics graphics, Font font, String title,
                              int left, int right, int rowY, int rowHeight, boolean highlighted) {
        // A highlighted header swaps the muted text colour for a brighter yellow.
        render(graphics, font, title, left, right, rowY, rowHeight, highlighted ? HIGHLIGHT_COLOR : TEXT_COLOR);
    }

    public static void render(GuiGraphics graphics, Font font, String title,
                              int left, int right, int rowY, int rowHeight, int textColor) {
        // Clamping to 0 keeps the width non-negative when right is left of left.
        graphics.drawString(font, font.plainSubstrByWidth(title, Math.max(0, right - left)), left,
                textY(font, rowY, rowHeight), textColor);
        int lineY = lineY(rowY, rowHeight);
        graphics.fill(left, lineY, right, lineY + 1, LINE_COLOR);
    }
}
