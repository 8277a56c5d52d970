/*
 * Copies a descriptor's item slots and data values into a menu through the menu's own setters:
 * slots first, then data. Each bad entry is reported and skipped, and the remaining entries are
 * still applied.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Applies a descriptor's slot and data state to a menu through the menu's
 * setters; out-of-range slots and failed writes are reported, not thrown.
 */
public final class StateApplier {
    private StateApplier() {}

    public static void apply(SandboxSession session, InterfaceDescriptor descriptor, AbstractContainerMenu menu) {
        for (InterfaceDescriptor.SlotState slot : descriptor.slots) {
            // Out-of-range indices are reported with the menu's slot count and skipped.
            if (slot.index() < 0 || slot.index() >= menu.slots.size()) {
                session.report("slot " + slot.index() + " out of range (" + menu.slots.size() + " slots)");
                continue;
            }
            ItemStack stack = ContextApplier.decodeItem(session, slot.item());
            try {
                // Passing the menu's current state id, as setItem also stores it in vanilla,
                // leaves that id unchanged.
                menu.setItem(slot.index(), menu.getStateId(), stack);
            } catch (Throwable t) {
                session.report("slot " + slot.index() + " write failed: " + t);
            }
        }
        for (InterfaceDescriptor.DataState data : descriptor.data) {
            try {
                menu.setData(data.id(), data.value());
            } catch (Throwable t) {
                session.report("data " + data.id() + " write failed: " + t);
            }
        }
    }
}
