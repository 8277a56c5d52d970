// Stand-in for catnip's SchematicChunkSource: the chunk source of a schematic level; every chunk is a view onto that level.
package net.createmod.catnip.levelWrappers;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class SchematicChunkSource extends ChunkSource {
    private final Level fallbackWorld;

    public SchematicChunkSource(Level world) {
        this.fallbackWorld = world;
    }

    /**
     * Builds a new LevelChunk on every call; catnip's version returns an empty placeholder chunk.
     */
    public ChunkAccess getChunk(int x, int z) {
        return new LevelChunk(fallbackWorld, new ChunkPos(x, z));
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return getChunk(x, z);
    }

    @Override
    public int getLoadedChunksCount() {
        return 0;
    }

    @Override
    public Level getLevel() {
        return fallbackWorld;
    }
}
