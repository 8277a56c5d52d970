/*
 * Registers one block entity type, "projector", that every projector block shares. The type is
 * built lazily when the deferred register fires, which happens only after init has attached the
 * register to the mod bus.
 */
package com.cytadex.ponderer.features.projector.registry;

import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;
import com.cytadex.ponderer.registry.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The block entity type every projector kind shares. */
public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ponderer");
    /**
     * ModBlocks.projectors() resolves every block holder, so this supplier must run only after the
     * blocks are registered; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProjectorBlockEntity>> PROJECTOR =
            BLOCK_ENTITIES.register("projector",
                    () -> BlockEntityType.Builder.of(ProjectorBlockEntity::new, ModBlocks.projectors()).build(null));

    /** Called once from ModItems.init at mod construction. */
    public static void init() {
        BLOCK_ENTITIES.register(ModItems.modBus());
    }

    private ModBlockEntities() {
    }
}
