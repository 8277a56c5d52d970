/*
 * Registers a block for each projector kind under the kind's id, plus a plain block item with the
 * same id. The static block queues these entries when the class loads, and they take effect once
 * init adds both registers to the mod bus. PROJECTORS maps each kind to its block holder, and
 * projectors() collects the resolved blocks for the shared block entity type.
 */
package com.cytadex.ponderer.features.projector.registry;

import com.cytadex.ponderer.features.projector.ProjectorBlock;
import com.cytadex.ponderer.features.projector.ProjectorKind;
import com.cytadex.ponderer.registry.ModItems;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The projector blocks, one per kind, and their block items. */
public final class ModBlocks {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "ponderer");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "ponderer");
    public static final Map<ProjectorKind, DeferredHolder<Block, ProjectorBlock>> PROJECTORS = new EnumMap<>(ProjectorKind.class);

    static {
        for (ProjectorKind kind : ProjectorKind.values()) {
            // The item supplier calls block.get(), which only works after the block is registered.
            // strength 2.0 sets both hardness and blast resistance, and noOcclusion keeps
            // neighbouring faces drawn around the block.
            DeferredHolder<Block, ProjectorBlock> block = BLOCKS.register(kind.id(),
                    () -> new ProjectorBlock(kind, BlockBehaviour.Properties.of().strength(2.0F).noOcclusion()));
            ITEMS.register(kind.id(), () -> new BlockItem(block.get(), new Item.Properties()));
            PROJECTORS.put(kind, block);
        }
    }

    /** Called once from ModItems.init at mod construction. */
    public static void init() {
        BLOCKS.register(ModItems.modBus());
        ITEMS.register(ModItems.modBus());
    }

    /** Every projector block, for the block entity type they share. */
    public static Block[] projectors() {
        // EnumMap iterates in declaration order, so the array holds STANDARD and then MINIATURE.
        return PROJECTORS.values().stream().map(DeferredHolder::get).toArray(Block[]::new);
    }

    private ModBlocks() {
    }
}
