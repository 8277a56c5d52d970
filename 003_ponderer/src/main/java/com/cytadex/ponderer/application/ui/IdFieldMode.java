package com.cytadex.ponderer.application.ui;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Selects the type of registry ID an item-id entry represents.
 */
public enum IdFieldMode {
    BLOCK, ITEM, ENTITY, INGREDIENT;

    /**
     * Resolve the registry ID for {@code stack} according to this field's mode.
     *
     * <ul>
     *   <li><b>BLOCK</b> – item must be a {@link BlockItem}.</li>
     *   <li><b>ITEM / INGREDIENT</b> – any non-empty stack.</li>
     *   <li><b>ENTITY</b> – spawn eggs, boats (mapped to boat or chest_boat), and items
     *       whose ID already matches a registered entity type.</li>
     * </ul>
     */
    @Nullable
    public String resolveItemId(ItemStack stack) {
        // Empty stacks give null in every mode, before any registry lookup.
        if (stack.isEmpty()) return null;
        return switch (this) {
            case BLOCK -> {
                if (stack.getItem() instanceof BlockItem blockItem) {
                    yield BuiltInRegistries.BLOCK
                            .getKey(blockItem.getBlock()).toString();
                }
                yield null;
            }
            case ITEM, INGREDIENT -> BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).toString();
            case ENTITY -> {
                // The entity type is read through the stack, not only the item.
                if (stack.getItem() instanceof SpawnEggItem egg) {
                    yield BuiltInRegistries.ENTITY_TYPE
                            .getKey(egg.getType(stack)).toString();
                }
                var itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (stack.getItem() instanceof BoatItem) {
                    // Substring match on the path: "oak_chest_boat" maps to "chest_boat" and
                    // "oak_boat" to "boat". The item's namespace is kept.
                    String entityName = itemKey.getPath().contains("chest") ? "chest_boat" : "boat";
                    yield ResourceLocation.fromNamespaceAndPath(
                            itemKey.getNamespace(), entityName).toString();
                }
                // Fallback for items that share their ID with an entity type, such as
                // "minecraft:minecart".
                if (BuiltInRegistries.ENTITY_TYPE.containsKey(itemKey)) {
                    yield itemKey.toString();
                }
                yield null;
            }
        };
    }
}
