package com.cytadex.ponderer.ui;

import javax.annotation.Nullable;

import net.minecraft.class_1747;
import net.minecraft.class_1749;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Describes how a stack resolves to a registry id string.
 */
public enum IdFieldMode {
	BLOCK, ITEM, ENTITY, INGREDIENT;

	/**
	 * Extract the registry id string from a held item stack, or null if this mode
	 * does not accept the stack.
	 * <ul>
	 * <li>BLOCK: returns block id (from BlockItem).</li>
	 * <li>ITEM / INGREDIENT: returns item id directly.</li>
	 * <li>ENTITY: returns entity-type id (from SpawnEggItem or boat items), or the item id if it is also an entity type id.</li>
	 * </ul>
	 */
	@Nullable
	public String resolveItemId(class_1799 stack) {
		// An empty stack yields null in every mode.
		if (stack.method_7960()) return null;
		return switch (this) {
			case ITEM, INGREDIENT -> class_7923.field_41178.method_10221(stack.method_7909()).toString();
			case BLOCK -> {
				if (stack.method_7909() instanceof class_1747 blockItem) {
					yield class_7923.field_41175.method_10221(blockItem.method_7711()).toString();
				}
				// BLOCK rejects any item that is not a block item.
				yield null;
			}
			case ENTITY -> {
				// Spawn eggs are checked before the boat and registry fallbacks.
				if (stack.method_7909() instanceof class_1826 egg) {
					yield class_7923.field_41177.method_10221(egg.method_8015(stack.method_7969())).toString();
				}
				class_2960 itemKey = class_7923.field_41178.method_10221(stack.method_7909());
				if (stack.method_7909() instanceof class_1749) {
					// Boat items map to the "boat" or "chest_boat" entity in the item's namespace
					String p = itemKey.method_12832();
					// Any path containing "chest" maps to chest_boat, e.g. "mymod:oak_chest_boat"
					// -> "mymod:chest_boat".
					String entityPath = p.contains("chest") ? "chest_boat" : "boat";
					yield new class_2960(itemKey.method_12836(), entityPath).toString();
				}
				// Fallback for items whose id is also a registered entity type id.
				if (class_7923.field_41177.method_10250(itemKey)) {
					yield itemKey.toString();
				}
				yield null;
			}
		};
	}
}
