/*
 * Lays out a row with an item icon, a title above a grey detail line, and a block of buttons at
 * the right, reusing the index-paired models and buttons of ActionStripListEntry. On each render
 * it sizes the button block, cuts both text lines to the width that remains, then places the
 * buttons left to right in model order. Icon buttons are squares, and text buttons split whatever
 * width is left. Search matches the query case-insensitively against searchText, or against the
 * title and detail when searchText is null. highlightEntry sets a flag that gives the row the same
 * faint fill as hovering.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A row with an icon, a title and a detail line on the left and its buttons on the right: icon
 * buttons are squares, text buttons share what is left of controlWidth.
 */
public class DynamicActionRowListEntry extends ActionStripListEntry implements SearchableListEntry {
    private static final int ICON_SIZE = 16;
    private final Supplier<String> title;
    private final Supplier<String> detail;
    @Nullable
    private final Supplier<String> searchText;
    private final Supplier<ItemStack> icon;
    private final BooleanSupplier highlighted;
    private boolean searchHighlight;

    public DynamicActionRowListEntry(Supplier<String> title, Supplier<String> detail, @Nullable Supplier<String> searchText,
                                     List<ButtonModel> buttons, Supplier<ItemStack> icon, BooleanSupplier highlighted) {
        super(buttons);
        this.title = title;
        this.detail = detail;
        this.searchText = searchText;
        this.icon = icon;
        this.highlighted = highlighted;
    }

    /** The width the buttons take at the right of a row of the given width. */
    protected int controlWidth(int width) {
        int square = EntryTextSupport.squareSize() + EntryTextSupport.multiControlGap();
        // The row width is ignored here: three buttons give 3 * (20 + 4) + 40 = 112, and render
        // caps the result at half the content width.
        return models.size() * square + 40;
    }

    protected void renderIcon(GuiGraphics graphics, int x, int y) {
        ItemStack stack = icon.get();
        // An empty stack leaves the icon space blank, but the text still starts after it.
        if (!stack.isEmpty()) graphics.renderItem(stack, x, y);
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        Font font = Minecraft.getInstance().font;
        // 0x20FFFFFF is a faint translucent white wash over the whole row.
        if (hovered || searchHighlight) graphics.fill(x, y, x + width, y + height, 0x20FFFFFF);
        int left = EntryTextSupport.contentLeft(x);
        renderIcon(graphics, left, y + (height - ICON_SIZE) / 2);
        int controls = Math.min(controlWidth(width), EntryTextSupport.contentWidth(width) / 2);
        int right = EntryTextSupport.contentRight(x, width);
        int textLeft = left + ICON_SIZE + 4;
        // Clamped at 0 so that a narrow row cuts the text to nothing instead of using a negative
        // width.
        int textWidth = Math.max(0, right - controls - EntryTextSupport.multiControlGap() - textLeft);
        int titleColor = highlighted.getAsBoolean() ? 0xFFE082 : 0xFFFFFF;
        // The title sits 9 above the row's middle and the detail 1 below it, so the two lines
        // stack around the centre.
        graphics.drawString(font, font.plainSubstrByWidth(title.get(), textWidth), textLeft, y + height / 2 - 9, titleColor);
        graphics.drawString(font, font.plainSubstrByWidth(detail.get(), textWidth), textLeft, y + height / 2 + 1, 0xFF909090);

        // Icon buttons take squares at the right end; text buttons share the rest of the controls.
        int square = EntryTextSupport.squareSize();
        int gap = EntryTextSupport.multiControlGap();
        int iconButtons = (int) models.stream().filter(model -> model.icon() != null).count();
        int textButtons = models.size() - iconButtons;
        int textButtonWidth = textButtons == 0 ? 0
                : (controls - iconButtons * (square + gap) - gap * (textButtons - 1)) / textButtons;
        int buttonX = right - controls;
        int buttonY = EntryTextSupport.fullButtonY(y, height);
        int buttonHeight = EntryTextSupport.fullButtonHeight(height);
        for (int i = 0; i < buttons.size(); i++) {
            boolean isIcon = models.get(i).icon() != null;
            int buttonWidth = isIcon ? square : textButtonWidth;
            place(buttons.get(i), buttonX, buttonY, buttonWidth, buttonHeight);
            // Buttons advance left to right in model order from right - controls; in the example,
            // 64 + 20 + 20 plus two gaps of 4 fill exactly 112 and end at right.
            buttonX += buttonWidth + gap;
        }
        renderButtons(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean matchesQuery(String query) {
        String text = searchText != null ? searchText.get() : title.get() + " " + detail.get();
        // Locale.ROOT keeps lowercasing the same in every user locale; an empty query matches
        // every row.
        return text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    @Override
    public void highlightEntry() {
        // Nothing in this class clears the flag once it is set.
        searchHighlight = true;
    }

    @Override
    public Component getNarration() {
        return Component.literal(title.get() + ", " + detail.get());
    }
}
