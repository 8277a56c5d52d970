// Stand-in for the game's ClientLevel: the level as the client holds it, with its connection and client chunk cache.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final ClientChunkCache chunkSource;

    /**
     * Takes only the connection, dimension and view distance, unlike the game's constructor, which
     * also needs level data and a dimension type.
     */
    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, int viewDistance) {
        super(true, dimension);
        this.connection = connection;
        this.chunkSource = new ClientChunkCache(this, viewDistance);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return super.setBlock(pos, state, flags, recursionLeft);
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return super.getEntity(id);
    }
}
