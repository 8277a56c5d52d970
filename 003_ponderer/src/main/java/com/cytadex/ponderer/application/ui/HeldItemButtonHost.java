package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

/**
 * Implemented by screen hosts that can route item-id pick requests to the inventory picker.
 */
public interface HeldItemButtonHost {
    /**
     * The entry is the list entry that asked for the pick; callback receives an ItemStack.
     */
    void openInventoryPickerFromButton(PlainTextListEntry entry, Consumer<ItemStack> callback);
}
