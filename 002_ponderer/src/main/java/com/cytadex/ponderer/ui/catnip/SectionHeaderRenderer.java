/*
 * Draws a section title in a list row, trimmed to the available width, and a one-pixel divider
 * line placed just under it near the bottom of the row.
 */
package com.cytadex.ponderer.ui.catnip;

import net.minecraft.class_327;
import net.minecraft.class_332;

public final class SectionHeaderRenderer {

    static final int TEXT_COLOR = 0xFFCCCC77;

    private static final int HIGHLIGHT_COLOR = 0xFFF3D46B;
    private static final int LINE_COLOR = 0x40FFFFFF;
    private static final int TEXT_LINE_GAP = 2;
    private static final int BOTTOM_PADDING = 2;

    private SectionHeaderRenderer() {
    }

    /**
     * The divider sits BOTTOM_PADDING + 1 pixels above the lower of the row bottom and the button
     * bottom. For example, with rowY 100, rowHeight 20 and a button ending at 118, the result is
     * min(120, 118) - 3 = 115.
     */
    private static int lineY(int rowY, int rowHeight) {
        int buttonBottom = EntryTextSupport.fullButtonY(rowY, rowHeight)
            + EntryTextSupport.fullButtonHeight(rowHeight);
        return Math.min(rowY + rowHeight, buttonBottom) - BOTTOM_PADDING - 1;
    }

    /**
     * Text is placed so it ends TEXT_LINE_GAP pixels above the divider; with a font height of 9
     * and the line at 115, it starts at 104.
     */
    public static int textY(class_327 font, int rowY, int rowHeight) {
        return lineY(rowY, rowHeight) - TEXT_LINE_GAP - font.field_2000;
    }

    public static void render(class_332 graphics, class_327 font, String text, int textLeft,
        int textRight, int rowY, int rowHeight, boolean highlighted) {
        // A reversed range clamps the trim width to 0 rather than passing a negative width.
        graphics.method_25303(font, font.method_27523(text, Math.max(0, textRight - textLeft)),
            textLeft, textY(font, rowY, rowHeight), highlighted ? HIGHLIGHT_COLOR : TEXT_COLOR);
        int lineY = lineY(rowY, rowHeight);
        graphics.method_25294(textLeft, lineY, textRight, lineY + 1, LINE_COLOR);
    }
}
