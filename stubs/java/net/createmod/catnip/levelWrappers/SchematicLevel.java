// Stand-in for catnip's SchematicLevel: a level of its own that stores the block states, block entities and entities of a shown structure.
package net.createmod.catnip.levelWrappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.math.BBHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class SchematicLevel extends Level {
    protected Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected List<BlockEntity> renderedBlockEntities = new ArrayList<>();
    protected List<Entity> entities = new ArrayList<>();
    protected BoundingBox bounds = new BoundingBox(BlockPos.ZERO);
    protected ChunkSource chunkSource;
    @Nullable
    protected final Level world;
    public BlockPos anchor;
    public boolean renderMode;

    public SchematicLevel(@Nullable Level original) {
        this(BlockPos.ZERO, original);
    }

    public SchematicLevel(BlockPos anchor, @Nullable Level original) {
        super();
        this.anchor = anchor;
        this.world = original;
        this.chunkSource = new SchematicChunkSource(this);
    }

    public BoundingBox getBounds() {
        return bounds;
    }

    /** Stored states keyed by position relative to the anchor. */
    public Map<BlockPos, BlockState> getBlockMap() {
        return blocks;
    }

    public List<BlockEntity> getRenderedBlockEntities() {
        return renderedBlockEntities;
    }

    public List<Entity> getEntityList() {
        return entities;
    }

    @Override
    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public void setChunkSource(ChunkSource chunkSource) {
        this.chunkSource = chunkSource;
    }

    @Override
    public RegistryAccess registryAccess() {
        return world != null ? world.registryAccess() : super.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos globalPos) {
        // renderMode is never read; catnip's version returns a ground block for the layer just
        // below the structure when renderMode is off.
        BlockState state = blocks.get(globalPos.subtract(anchor));
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.subtract(anchor));
    }

    /** Stores the state (air removes it), widens the bounds and replaces the block entity at the position. */
    @Override
    public boolean setBlock(BlockPos globalPos, BlockState state, int flags) {
        BlockPos pos = globalPos.immutable().subtract(anchor);
        bounds = BBHelper.encapsulate(bounds, pos);
        if (state.isAir())
            blocks.remove(pos);
        else
            blocks.put(pos, state);
        BlockEntity old = blockEntities.remove(pos);
        if (old != null)
            renderedBlockEntities.remove(old);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(globalPos.immutable(), state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
                renderedBlockEntities.add(blockEntity);
            }
        }
        return true;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        entities.removeIf(Entity::isRemoved);
        return new ArrayList<>(entities);
    }
}
