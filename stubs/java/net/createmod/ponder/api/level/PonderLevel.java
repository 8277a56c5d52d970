// Stand-in for Ponder's PonderLevel: the scene level; keeps a backup of the placed structure and restores it whenever the scene restarts.
package net.createmod.ponder.api.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class PonderLevel extends SchematicLevel {
    private final Map<BlockPos, BlockState> originalBlocks = new HashMap<>();
    private final Map<BlockPos, CompoundTag> originalBlockEntities = new HashMap<>();
    private final List<Entity> originalEntities = new ArrayList<>();
    private BoundingBox originalBounds = new BoundingBox(BlockPos.ZERO);

    public PonderLevel(BlockPos anchor, Level original) {
        super(anchor, original);
    }

    /** Remembers the current blocks, block entity data, entities and bounds as the state restore() returns to. */
    public void createBackup() {
        originalBlocks.clear();
        originalBlocks.putAll(blocks);
        originalBlockEntities.clear();
        blockEntities.forEach((pos, blockEntity) -> originalBlockEntities.put(pos,
                blockEntity.saveWithFullMetadata(registryAccess())));
        originalEntities.clear();
        originalEntities.addAll(entities);
        originalBounds = new BoundingBox(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(),
                bounds.maxZ());
    }

    public void restore() {
        blocks.clear();
        blockEntities.clear();
        renderedBlockEntities.clear();
        entities.clear();
        originalBlocks.forEach((pos, state) -> setBlock(pos.offset(anchor), state, 0));
        originalBlockEntities.forEach((pos, tag) -> {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null)
                blockEntity.loadWithComponents(tag, registryAccess());
        });
        // The same entity objects are put back, so changes a scene made to an entity survive
        // restore(), unlike Ponder's PonderLevel, which restores fresh copies made from each
        // entity's saved data.
        entities.addAll(originalEntities);
        bounds = new BoundingBox(originalBounds.minX(), originalBounds.minY(), originalBounds.minZ(),
                originalBounds.maxX(), originalBounds.maxY(), originalBounds.maxZ());
    }
}
