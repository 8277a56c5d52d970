/*
 * Declares the blueprint as a deferred entry in an item register under the "ponderer" namespace,
 * limited to one per stack, and attaches that register to the mod bus when init runs.
 */
package com.cytadex.ponderer.features.blueprint;

import com.cytadex.ponderer.registry.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The blueprint item. */
public final class BlueprintRegistration {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "ponderer");
    public static final DeferredHolder<Item, BlueprintItem> BLUEPRINT =
            ITEMS.register("blueprint", () -> new BlueprintItem(new Item.Properties().stacksTo(1)));

    /** Called once from ModItems.init at mod construction. */
    public static void init() {
        // Without this attachment the register never fires and BLUEPRINT never resolves to an
        // item.
        ITEMS.register(ModItems.modBus());
    }

    private BlueprintRegistration() {
    }
}
