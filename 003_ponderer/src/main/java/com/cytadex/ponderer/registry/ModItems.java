/*
 * Triggers each registration group's init in a fixed order and looks up this mod's event bus by
 * id.
 */
package com.cytadex.ponderer.registry;

import com.cytadex.ponderer.features.blueprint.BlueprintRegistration;
import com.cytadex.ponderer.features.projector.registry.ModBlockEntities;
import com.cytadex.ponderer.features.projector.registry.ModBlocks;
import com.cytadex.ponderer.features.projector.registry.ModMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

public final class ModItems {
    public static void init() {
        BlueprintRegistration.init();
        ModBlocks.init();
        ModCreativeModeTabs.init();
        ModBlockEntities.init();
        ModMenuTypes.init();
    }

    /** The application's mod bus, which the registrations are added to. */
    public static IEventBus modBus() {
        // Throws NoSuchElementException if no mod container with id "ponderer" is loaded.
        return ModList.get().getModContainerById("ponderer").orElseThrow().getEventBus();
    }

    private ModItems() {
    }
}
