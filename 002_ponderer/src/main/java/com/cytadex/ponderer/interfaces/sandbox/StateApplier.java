/*
 * Copies a descriptor's slot and data values into the given menu, reporting problems to the
 * session instead of stopping. It calls the menu directly, not through dispatch, and does not
 * refresh crafting results.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;

import net.minecraft.class_1703;
import net.minecraft.class_1799;

/**
 * Writes a described state into an open menu — item slots first, then data
 * slots — reporting each write that is out of range or fails.
 */
public final class StateApplier {

    private StateApplier() {
    }

    public static void apply(SandboxSession session, InterfaceDescriptor descriptor, class_1703 menu) {
        for (InterfaceDescriptor.SlotState slot : descriptor.slots) {
            // Out-of-range indices are reported and skipped, and the remaining slots continue.
            if (slot.index() < 0 || slot.index() >= menu.field_7761.size()) {
                session.report("slot " + slot.index()
                        + " out of range (" + menu.field_7761.size() + " slots)");
                continue;
            }
            class_1799 stack = ContextApplier.decodeItem(session, slot.item());
            // Any Throwable from a write is caught, so one failing slot or data id does not stop
            // the later writes.
            try {
                menu.method_7619(slot.index(), menu.method_37421(), stack);
            } catch (Throwable t) {
                session.report("slot " + slot.index() + " write failed: " + t);
            }
        }
        for (InterfaceDescriptor.DataState data : descriptor.data) {
            try {
                menu.method_7606(data.id(), data.value());
            } catch (Throwable t) {
                session.report("data " + data.id() + " write failed: " + t);
            }
        }
    }
}
