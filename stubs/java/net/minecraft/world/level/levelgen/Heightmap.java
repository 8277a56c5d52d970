// Stand-in for the game's Heightmap: per-column first free height of a chunk, by kind.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.type = type;
        Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    public int getFirstAvailable(int x, int z) {
        return heights[(x & 15) + (z & 15) * 16];
    }

    public void setHeight(int x, int z, int height) {
        heights[(x & 15) + (z & 15) * 16] = height;
    }

    public Types getType() {
        return type;
    }

    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
