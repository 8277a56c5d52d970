// Stand-in for the game's ClientChunkCache: the chunks the client holds, i.e. those within the storage range around the view centre.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private int viewCenterX;
    private int viewCenterZ;
    private int storageRange;

    public ClientChunkCache(ClientLevel level, int viewDistance) {
        this.level = level;
        this.storageRange = calculateStorageRange(viewDistance);
    }

    private static int calculateStorageRange(int viewDistance) {
        return Math.max(2, viewDistance) + 3;
    }

    private boolean inRange(int x, int z) {
        return Math.abs(x - viewCenterX) <= storageRange && Math.abs(z - viewCenterZ) <= storageRange;
    }

    /** The chunk if the client holds it; otherwise an empty chunk when load is set, else null. */
    @Nullable
    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        if (inRange(x, z)) {
            return chunks.computeIfAbsent(ChunkPos.asLong(x, z), key -> new LevelChunk(level, new ChunkPos(x, z)));
        }
        return load ? new LevelChunk(level, new ChunkPos(x, z)) : null;
    }

    @Override
    public boolean hasChunk(int x, int z) {
        return inRange(x, z);
    }

    /** Moves the centre of the held area (chunk coordinates), dropping chunks that fall out of range. */
    public void updateViewCenter(int x, int z) {
        this.viewCenterX = x;
        this.viewCenterZ = z;
        chunks.keySet().removeIf(key -> !inRange(ChunkPos.getX(key), ChunkPos.getZ(key)));
    }

    public void updateViewRadius(int viewDistance) {
        this.storageRange = calculateStorageRange(viewDistance);
        chunks.keySet().removeIf(key -> !inRange(ChunkPos.getX(key), ChunkPos.getZ(key)));
    }

    @Override
    public BlockGetter getLevel() {
        return level;
    }

    @Override
    public int getLoadedChunksCount() {
        return chunks.size();
    }
}
