// Stand-in for catnip's WrappedClientLevel: a client level that reads and writes the blocks and block entities of another level.
package net.createmod.catnip.levelWrappers;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class WrappedClientLevel extends ClientLevel {
    protected final Level level;

    protected WrappedClientLevel(Level level) {
        super(Minecraft.getInstance().getConnection(), level.dimension(), 2);
        this.level = level;
    }

    public static WrappedClientLevel of(Level level) {
        return new WrappedClientLevel(level);
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return level.setBlock(pos, state, flags);
    }
}
