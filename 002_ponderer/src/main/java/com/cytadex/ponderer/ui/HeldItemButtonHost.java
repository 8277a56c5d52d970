package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ui.catnip.PlainTextListEntry;

import java.util.function.Consumer;

import net.minecraft.class_1799;

/**
 * Implemented by screens that can open the inventory picker from an entry's button.
 */
public interface HeldItemButtonHost {
	/**
	 * entry is the row whose button was pressed; onPicked receives the stack chosen in the picker.
	 */
	void openInventoryPickerFromButton(PlainTextListEntry entry, Consumer<class_1799> onPicked);
}
