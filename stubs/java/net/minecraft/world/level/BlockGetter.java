// Stand-in for the game's BlockGetter: read access to block states, block entities and fluids by position, and block
// ray casts (every non-air block is a full cube).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The first non-air block the segment enters, with the face it enters through; a miss at the end otherwise. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 16));
        BlockPos previous = BlockPos.containing(from.x, from.y, from.z);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!getBlockState(pos).isAir()) {
                Direction face = pos.equals(previous) ? Direction.getNearest(-delta.x, -delta.y, -delta.z)
                        : Direction.getNearest(previous.getX() - pos.getX(), previous.getY() - pos.getY(),
                        previous.getZ() - pos.getZ());
                return new BlockHitResult(point, face, pos, false);
            }
            previous = pos;
        }
        Vec3 end = context.getTo();
        return BlockHitResult.miss(end, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(end.x, end.y, end.z));
    }
}
