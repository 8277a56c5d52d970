/*
 * Popup that draws the player's 36 main inventory slots under an anchor field and passes a copy of
 * a clicked stack to a callback. occupiedArea computes the position and stores it in x and y;
 * render calls it every frame, and contains, pick and slotAt read those stored values. Display
 * slots 0-26 are the three storage rows and 27-35 the hotbar, and stackAt maps them to Inventory
 * indices.
 */
package com.cytadex.ponderer.application.ui;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

final class PlayerInventoryPicker {
    /**
     * Popup size in pixels, taken from the top-left of a 256x256 texture.
     */
    static final int WIDTH = 176;
    static final int HEIGHT = 108;
    static final int GAP = 2;
    static final int SCREEN_MARGIN = 4;

    private static final ResourceLocation BACKGROUND =
        ResourceLocation.fromNamespaceAndPath("ponderer", "textures/gui/player_inventory.png");
    private static final int SLOT_SIZE = 18;
    private static final int SLOTS_X = 8;
    private static final int MAIN_SLOTS_Y = 18;
    private static final int HOTBAR_Y = 76;

    private final Inventory inventory;
    private final EditBox anchor;
    private final Consumer<ItemStack> onItemPicked;
    private int x;
    private int y;

    PlayerInventoryPicker(Inventory inventory, EditBox anchor, Consumer<ItemStack> onItemPicked) {
        this.inventory = inventory;
        this.anchor = anchor;
        this.onItemPicked = onItemPicked;
    }

    /**
     * Clamps x between the screen margins and places the popup GAP pixels below the anchor. With
     * screen width 300 and anchor x 200, x = min(200, 300 - 176 - 4) = 120.
     */
    Rect2i occupiedArea(int screenWidth) {
        x = Math.max(SCREEN_MARGIN, Math.min(anchor.getX(), screenWidth - WIDTH - SCREEN_MARGIN));
        y = anchor.getY() + anchor.getHeight() + GAP;
        return new Rect2i(x, y, WIDTH, HEIGHT);
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY, int screenWidth) {
        occupiedArea(screenWidth);
        Font font = Minecraft.getInstance().font;
        graphics.pose().pushPose();
        // Raises the popup in z so it draws above the screen.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        graphics.blit(BACKGROUND, x, y, 0.0F, 0.0F, WIDTH, HEIGHT, 256, 256);
        graphics.drawString(font, Component.translatable("container.inventory"), x + SLOTS_X, y + 6, 0x000000, false);

        int hoveredSlot = slotAt(mouseX, mouseY);
        // Display slot 13 is in column 4 and row 1, so it is drawn at (x + 8 + 72, y + 18 + 18);
        // slots from 27 on all sit in the hotbar row.
        for (int slot = 0; slot < 36; slot++) {
            int itemX = x + SLOTS_X + slot % 9 * SLOT_SIZE;
            int itemY = y + (slot < 27 ? MAIN_SLOTS_Y + slot / 9 * SLOT_SIZE : HOTBAR_Y);
            ItemStack stack = stackAt(slot);
            if (!stack.isEmpty()) {
                graphics.renderItem(stack, itemX, itemY);
                graphics.renderItemDecorations(font, stack, itemX, itemY);
            }
            if (slot == hoveredSlot) {
                AbstractContainerScreen.renderSlotHighlight(graphics, itemX, itemY, 0);
            }
        }

        ItemStack hovered = stackAt(hoveredSlot);
        if (!hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
        graphics.pose().popPose();
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + WIDTH && mouseY >= y && mouseY < y + HEIGHT;
    }

    void pick(double mouseX, double mouseY) {
        ItemStack stack = stackAt(slotAt(mouseX, mouseY));
        if (!stack.isEmpty()) {
            // Passes a copy, so the callback cannot change the stack held in the inventory.
            onItemPicked.accept(stack.copy());
        }
    }

    /**
     * The +1 shifts include the one-pixel slot frame left of and above each item. The gap between
     * the storage grid and the hotbar returns -1. For example, local x 40 gives column 2, and main
     * y 20 gives row 1, so the slot is 11.
     */
    private int slotAt(double mouseX, double mouseY) {
        double localX = mouseX - x - SLOTS_X + 1;
        if (localX < 0 || localX >= SLOT_SIZE * 9) {
            return -1;
        }
        int column = (int) localX / SLOT_SIZE;
        double mainY = mouseY - y - MAIN_SLOTS_Y + 1;
        if (mainY >= 0 && mainY < SLOT_SIZE * 3) {
            return (int) mainY / SLOT_SIZE * 9 + column;
        }
        double hotbarY = mouseY - y - HOTBAR_Y + 1;
        return hotbarY >= 0 && hotbarY < SLOT_SIZE ? 27 + column : -1;
    }

    /**
     * Inventory indices 0-8 are the hotbar and 9-35 the storage, so display slot 0 maps to 9 and
     * slot 27 maps to 0; out-of-range slots, including -1, give EMPTY.
     */
    private ItemStack stackAt(int slot) {
        if (slot < 0 || slot >= 36) {
            return ItemStack.EMPTY;
        }
        return inventory.getItem(slot < 27 ? slot + 9 : slot - 27);
    }
}
