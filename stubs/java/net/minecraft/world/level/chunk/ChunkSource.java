// Stand-in for the game's ChunkSource: hands out the chunks of a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import org.jetbrains.annotations.Nullable;

public abstract class ChunkSource implements AutoCloseable {
    public abstract @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    public @Nullable LevelChunk getChunk(int x, int z, boolean load) {
        return getChunk(x, z, ChunkStatus.FULL, load) instanceof LevelChunk chunk ? chunk : null;
    }

    public @Nullable LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, false);
    }

    public boolean hasChunk(int x, int z) {
        return getChunk(x, z, ChunkStatus.FULL, false) != null;
    }

    public abstract BlockGetter getLevel();

    public abstract int getLoadedChunksCount();

    /**
     * Fixed "loaded: N" text here; the game's method is abstract, left to each chunk source.
     */
    public String gatherStats() {
        return "loaded: " + getLoadedChunksCount();
    }

    @Override
    public void close() {
    }
}
