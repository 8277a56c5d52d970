/*
 * Builds the projector's menu on both sides. The server passes the projector's container and
 * position, while the client reads the position from the opening data and looks the block entity
 * up in its own level, falling back to an empty one-slot container. Slot 0 is the projector and
 * the rest are the player's inventory, and shift-clicking moves stacks between the two groups.
 */
package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.features.projector.registry.ModMenuTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The projector's menu: its item slot above the player's inventory, and the projector it belongs to. */
public class ProjectorMenu extends AbstractContainerMenu {
    private final Container projector;
    private final BlockPos pos;

    /** The client's menu, for the projector at the position the server wrote. */
    public ProjectorMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory, data.readBlockPos());
    }

    private ProjectorMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, clientProjector(pos), pos);
    }

    /**
     * Slot order is what quickMoveStack relies on. Index 0 is the projector, 1 to 27 are the main
     * rows (inventory 9 to 35) and 28 to 36 are the hotbar (inventory 0 to 8); e.g. row 1, column
     * 2 sits at x 8+36=44, y 84+18=102.
     */
    public ProjectorMenu(int containerId, Inventory inventory, Container projector, BlockPos pos) {
        super(ModMenuTypes.PROJECTOR.get(), containerId);
        this.projector = projector;
        this.pos = pos;
        addSlot(new Slot(projector, 0, 80, 35));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * With no projector entity at pos the menu still gets a working slot, so opening never fails,
     * but projector() then returns null.
     */
    private static Container clientProjector(BlockPos pos) {
        var level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(pos) instanceof ProjectorBlockEntity projector
                ? projector : new SimpleContainer(1);
    }

    public BlockPos pos() {
        return pos;
    }

    /** The projector itself on this side, if its block entity is there. */
    public ProjectorBlockEntity projector() {
        return projector instanceof ProjectorBlockEntity entity ? entity : null;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // From slot 0 the stack goes into the inventory, searched from the end so the hotbar comes
        // first; from the inventory it can only go into slot 0. Moving shrinks the live stack,
        // which is why the copy taken before the move is returned.
        boolean moved = index == 0 ? moveItemStackTo(stack, 1, slots.size(), true) : moveItemStackTo(stack, 0, 1, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return projector.stillValid(player);
    }
}
