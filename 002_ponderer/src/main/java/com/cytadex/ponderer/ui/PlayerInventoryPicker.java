/*
 * Draws a 176 by 108 panel of the 36 main and hotbar slots of an inventory, placed just below an
 * anchor widget, and reports the stack under a click. occupiedArea works out the panel's position
 * and stores it in x and y, which contains, pick and slotAt then read, so it has to run (render
 * does this each frame) before hit tests are meaningful. A click on a non-empty slot passes the
 * stack's method_7972 result to the callback.
 */
package com.cytadex.ponderer.ui;

import java.util.function.Consumer;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_465;
import net.minecraft.class_768;

final class PlayerInventoryPicker {
    static final int WIDTH = 176;
    static final int HEIGHT = 108;
    static final int GAP = 2;
    static final int SCREEN_MARGIN = 4;

    private static final class_2960 BACKGROUND = new class_2960("ponderer", "textures/gui/player_inventory.png");
    private static final int SLOT_SIZE = 18;
    private static final int SLOTS_X = 8;
    private static final int MAIN_SLOTS_Y = 18;
    private static final int HOTBAR_Y = 76;

    private final class_1661 inventory;
    private final class_342 anchor;
    private final Consumer<class_1799> onItemPicked;
    private int x;
    private int y;

    PlayerInventoryPicker(class_1661 inventory, class_342 anchor, Consumer<class_1799> onItemPicked) {
        this.inventory = inventory;
        this.anchor = anchor;
        this.onItemPicked = onItemPicked;
    }

    class_768 occupiedArea(int screenWidth) {
        // The left edge follows the anchor but is clamped to the screen: with width 300 and the
        // anchor at 200, min(200, 300 - 176 - 4) gives 120, and max(4, 120) keeps it at 120.
        x = Math.max(SCREEN_MARGIN, Math.min(anchor.method_46426(), screenWidth - WIDTH - SCREEN_MARGIN));
        y = anchor.method_46427() + anchor.method_25364() + GAP;
        return new class_768(x, y, WIDTH, HEIGHT);
    }

    void render(class_332 graphics, int mouseX, int mouseY, int screenWidth) {
        occupiedArea(screenWidth);
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_51448().method_22903();
        // Shifts drawing to depth 400 so the panel renders above the rest of the screen; the
        // matching pop comes at the end.
        graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        graphics.method_25290(BACKGROUND, x, y, 0.0F, 0.0F, WIDTH, HEIGHT, 256, 256);
        graphics.method_51439(font, class_2561.method_43471("container.inventory"), x + SLOTS_X, y + 6, 0, false);

        int hoveredSlot = slotAt(mouseX, mouseY);
        for (int slot = 0; slot < 36; slot++) {
            int slotX = x + SLOTS_X + (slot % 9) * SLOT_SIZE;
            // Picker slots 0 to 26 fill three rows starting at MAIN_SLOTS_Y, and 27 to 35 form the
            // hotbar row at HOTBAR_Y.
            int slotY = y + (slot < 27 ? MAIN_SLOTS_Y + (slot / 9) * SLOT_SIZE : HOTBAR_Y);
            class_1799 stack = stackAt(slot);
            if (!stack.method_7960()) {
                graphics.method_51427(stack, slotX, slotY);
                graphics.method_51431(font, stack, slotX, slotY);
            }
            if (slot == hoveredSlot)
                class_465.method_33285(graphics, slotX, slotY, 0);
        }

        class_1799 hovered = stackAt(hoveredSlot);
        if (!hovered.method_7960())
            graphics.method_51446(font, hovered, mouseX, mouseY);
        graphics.method_51448().method_22909();
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    void pick(double mouseX, double mouseY) {
        class_1799 stack = stackAt(slotAt(mouseX, mouseY));
        if (!stack.method_7960())
            onItemPicked.accept(stack.method_7972());
    }

    private int slotAt(double mouseX, double mouseY) {
        // The +1.0 moves each slot's hit box one pixel up and left; a mouse at x + 8 gives localX
        // 1 and column 0.
        double localX = mouseX - x - SLOTS_X + 1.0;
        if (localX < 0.0 || localX >= 9 * SLOT_SIZE)
            return -1;
        int column = (int) localX / SLOT_SIZE;
        double mainY = mouseY - y - MAIN_SLOTS_Y + 1.0;
        if (mainY >= 0.0 && mainY < 3.0 * SLOT_SIZE)
            return ((int) mainY / SLOT_SIZE) * 9 + column;
        double hotbarY = mouseY - y - HOTBAR_Y + 1.0;
        return hotbarY >= 0.0 && hotbarY < SLOT_SIZE ? 27 + column : -1;
    }

    /**
     * Out-of-range slots, including the -1 that slotAt returns on a miss, give the constant
     * field_8037. Picker slots 0 to 26 read inventory 9 to 35 and slots 27 to 35 read inventory 0
     * to 8.
     */
    private class_1799 stackAt(int slot) {
        if (slot < 0 || slot >= 36)
            return class_1799.field_8037;
        return inventory.method_5438(slot < 27 ? slot + 9 : slot - 27);
    }
}
