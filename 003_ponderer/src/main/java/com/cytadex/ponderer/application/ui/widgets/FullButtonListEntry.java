/*
 * A single-model ActionStripListEntry, so the inherited layout stretches its one button across the
 * row's whole content width.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** A row that is one button across its whole width. */
public class FullButtonListEntry extends ActionStripListEntry {
    public FullButtonListEntry(String label, @Nullable Supplier<List<Component>> tooltip, Runnable onClick) {
        // Uses a fixed label and white text, and the button is always active.
        this(() -> label, tooltip, onClick, () -> 0xFFFFFF, () -> true);
    }

    public FullButtonListEntry(Supplier<String> label, @Nullable Supplier<List<Component>> tooltip, Runnable onClick,
                               IntSupplier color, BooleanSupplier active) {
        super(List.of(ActionStripListEntry.button(label, tooltip, onClick, color, active)));
    }
}
