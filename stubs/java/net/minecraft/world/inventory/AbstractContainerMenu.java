// Stand-in for the game's AbstractContainerMenu: an open container's slots, data values, cursor stack and click handling.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final net.minecraft.core.NonNullList<Slot> slots = net.minecraft.core.NonNullList.create();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public boolean isValidSlotIndex(int slotId) {
        return slotId == SLOT_CLICKED_OUTSIDE || slotId >= 0 && slotId < slots.size();
    }

    public int getStateId() {
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public void setItem(int slotId, int stateId, ItemStack stack) {
        getSlot(slotId).set(stack);
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** Records the current slot contents and data values as the last synchronised ones. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                lastSlots.set(i, current.copy());
            }
        }
        for (DataSlot dataSlot : dataSlots) {
            dataSlot.checkAndClearUpdateFlag();
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Closes the menu: anything left on the cursor is handed back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // The game puts the cursor stack back into a living, connected server player's
            // inventory and drops it only otherwise; this stub always drops it.
            player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (!isValidSlotIndex(slotId)) {
            return;
        }
        switch (clickType) {
            case PICKUP -> pickup(slotId, button, player);
            case QUICK_MOVE -> quickMove(slotId, player);
            case SWAP -> swap(slotId, button, player);
            case CLONE -> {
                if (slotId >= 0 && player.getAbilities().instabuild && carried.isEmpty() && getSlot(slotId).hasItem()) {
                    ItemStack stack = getSlot(slotId).getItem();
                    setCarried(stack.copyWithCount(stack.getMaxStackSize()));
                }
            }
            case THROW -> {
                if (slotId >= 0 && carried.isEmpty()) {
                    Slot slot = getSlot(slotId);
                    if (slot.hasItem() && slot.mayPickup(player)) {
                        ItemStack taken = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                        slot.onTake(player, taken);
                        player.drop(taken, true);
                    }
                }
            }
            default -> {
                // Drag-splitting (QUICK_CRAFT) and collect-all (PICKUP_ALL) are not modelled.
            }
        }
    }

    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        Slot slot = getSlot(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                ItemStack taken = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                setCarried(taken);
                slot.onTake(player, taken);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    setCarried(previous);
                    slot.onTake(player, previous);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)
                    && inSlot.getCount() + carried.getCount() <= carried.getMaxStackSize()) {
                // The game takes as much as still fits on the cursor; this stub moves the slot's
                // items only when all of them fit.
                ItemStack taken = slot.remove(inSlot.getCount());
                carried.grow(taken.getCount());
                slot.onTake(player, taken);
            }
        }
        slot.setChanged();
    }

    private void quickMove(int slotId, Player player) {
        if (slotId < 0) {
            return;
        }
        Slot slot = getSlot(slotId);
        if (!slot.mayPickup(player)) {
            return;
        }
        // Repeats while the same item keeps moving, e.g. a result slot crafted several times.
        for (int guard = 0; guard < 64; guard++) {
            // At most 64 calls are made here; the game keeps calling until the result is empty or
            // a different item.
            ItemStack moved = quickMoveStack(player, slotId);
            if (moved.isEmpty() || !ItemStack.isSameItem(slot.getItem(), moved)) {
                return;
            }
        }
    }

    private void swap(int slotId, int button, Player player) {
        if (slotId < 0) {
            return;
        }
        Inventory inventory = player.getInventory();
        Slot slot = getSlot(slotId);
        ItemStack held = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (held.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (held.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.setByPlayer(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(held)) {
                int limit = slot.getMaxStackSize(held);
                if (held.getCount() > limit) {
                    slot.setByPlayer(held.split(limit));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.setByPlayer(held);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(held) && held.getCount() <= slot.getMaxStackSize(held)) {
            // When the held stack exceeds the slot's limit, the game still swaps, splitting it
            // into the slot and adding or dropping the old item; this stub does nothing then.
            inventory.setItem(button, inSlot);
            slot.setByPlayer(held);
            slot.onTake(player, inSlot);
        }
    }

    /**
     * Moves {@code stack} into the slots {@code start} (inclusive) to {@code end} (exclusive), first onto
     * matching stacks, then into empty slots; returns whether anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            boolean emptyPass = pass == 1;
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack inSlot = slot.getItem();
                if (emptyPass != inSlot.isEmpty()) {
                    continue;
                }
                int before = stack.getCount();
                // In the game the empty-slot pass stops after the first empty slot it fills; this
                // loop goes on through every empty slot in range.
                slot.safeInsert(stack, before);
                moved |= stack.getCount() != before;
            }
        }
        return moved;
    }
}
