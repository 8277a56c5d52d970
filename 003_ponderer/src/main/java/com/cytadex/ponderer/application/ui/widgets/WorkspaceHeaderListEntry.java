/*
 * Draws a workspace head row. The ButtonModel list is passed to ActionStripListEntry, and its
 * buttons are placed right to left as squares of EntryTextSupport.squareSize(). The title and
 * summary are cut to fit the space left, and the parent's renderButtons then draws the buttons in
 * their new places.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The head row of a workspace list: a title, a summary line and icon buttons at the right. */
public class WorkspaceHeaderListEntry extends ActionStripListEntry {
    private final Supplier<String> title;
    private final Supplier<String> summary;

    public WorkspaceHeaderListEntry(Supplier<String> title, Supplier<String> summary, List<ButtonModel> buttons) {
        super(buttons);
        this.title = title;
        this.summary = summary;
    }

    public static ButtonModel iconButton(DelegatedStencilElement icon, Runnable onClick,
                                         Supplier<List<Component>> tooltip, BooleanSupplier active) {
        return ActionStripListEntry.rowIconButton(icon, onClick, tooltip, active, false);
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        Font font = Minecraft.getInstance().font;
        int square = EntryTextSupport.squareSize();
        int gap = EntryTextSupport.multiControlGap();
        int right = EntryTextSupport.contentRight(x, width);
        int buttonY = EntryTextSupport.fullButtonY(y, height);
        // Walking the list backwards keeps its order reading left to right; each square is placed
        // and then a gap is taken.
        for (int i = buttons.size() - 1; i >= 0; i--) {
            right -= square;
            place(buttons.get(i), right, buttonY, square, square);
            right -= gap;
        }
        int left = EntryTextSupport.contentLeft(x);
        // No extra margin is kept before the buttons, and the width is clamped at 0.
        int textWidth = Math.max(0, right - left);
        // The title is drawn above the middle line in a yellow tint and the summary below it in
        // grey.
        graphics.drawString(font, font.plainSubstrByWidth(title.get(), textWidth), left, y + height / 2 - 9, 0xFFCCCC77);
        graphics.drawString(font, font.plainSubstrByWidth(summary.get(), textWidth), left, y + height / 2 + 1, 0xFFA0A0A0);
        // The buttons are drawn last, at the positions set earlier in this frame.
        renderButtons(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public Component getNarration() {
        return Component.literal(title.get() + ", " + summary.get());
    }
}
