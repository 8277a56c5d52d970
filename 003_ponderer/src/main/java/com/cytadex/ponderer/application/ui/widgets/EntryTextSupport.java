package com.cytadex.ponderer.application.ui.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;

/** Shared row layout of the list entries: text insets, control squares and full-width buttons. */
public final class EntryTextSupport {
    private static final int TEXT_INSET = 6;
    private static final int SQUARE_SIZE = 20;
    private static final int CONTROL_GAP = 4;

    private EntryTextSupport() {
    }

    public static int contentLeft(int rowX) {
        return rowX + TEXT_INSET;
    }

    public static int contentRight(int rowX, int rowWidth) {
        return rowX + rowWidth - TEXT_INSET;
    }

    public static int contentWidth(int rowWidth) {
        return Math.max(1, rowWidth - TEXT_INSET * 2);
    }

    public static int squareSize() {
        return SQUARE_SIZE;
    }

    public static int multiControlGap() {
        return CONTROL_GAP;
    }

    /** Buttons are 20 high, less in rows too short for that, and centred in the row. */
    public static int fullButtonHeight(int rowHeight) {
        return Math.max(1, Math.min(SQUARE_SIZE, rowHeight - 4));
    }

    public static int fullButtonY(int rowY, int rowHeight) {
        return rowY + (rowHeight - fullButtonHeight(rowHeight)) / 2;
    }

    /** Draws the label centred on the button, cut to its width. */
    public static void drawButtonLabel(GuiGraphics graphics, AbstractWidget button, String label, int color) {
        Font font = Minecraft.getInstance().font;
        String text = font.plainSubstrByWidth(label, Math.max(0, button.getWidth() - 6));
        graphics.drawString(font, text, button.getX() + (button.getWidth() - font.width(text)) / 2,
                button.getY() + (button.getHeight() - 8) / 2, button.active ? color : 0xFF808080);
    }
}
