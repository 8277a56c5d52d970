// Stand-in for the game's LevelChunk: a loaded chunk of a level; block reads go to the level, the sections hold what is written into them.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The game's LevelChunk reads its own sections. This stub asks the level instead.
     */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public FluidState getFluidState(int x, int y, int z) {
        return getFluidState(new BlockPos(x, y, z));
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return getBlockEntity(pos, EntityCreationType.CHECK);
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos, EntityCreationType creationType) {
        return level.getBlockEntity(pos);
    }

    /**
     * The game returns null when the block is unchanged. This stub always returns the level's
     * previous state.
     */
    @Override
    public @Nullable BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = level.getBlockState(pos);
        super.setBlockState(pos, state, isMoving);
        level.setBlock(pos, state, 0);
        return old;
    }

    public enum EntityCreationType {
        IMMEDIATE,
        QUEUED,
        CHECK
    }
}
