// Stand-in for the game's ChunkStatus: the generation stages of a chunk, in order.
package net.minecraft.world.level.chunk.status;

import java.util.ArrayList;
import java.util.List;

public class ChunkStatus {
    private static final List<ChunkStatus> STATUSES = new ArrayList<>();

    /**
     * This stub registers fewer stages than the game: there is no structure_references, carvers,
     * initialize_light or spawn. So getIndex values differ from the game's.
     */
    public static final ChunkStatus EMPTY = register("empty");
    public static final ChunkStatus STRUCTURE_STARTS = register("structure_starts");
    public static final ChunkStatus BIOMES = register("biomes");
    public static final ChunkStatus NOISE = register("noise");
    public static final ChunkStatus SURFACE = register("surface");
    public static final ChunkStatus FEATURES = register("features");
    public static final ChunkStatus LIGHT = register("light");
    public static final ChunkStatus FULL = register("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    private static ChunkStatus register(String name) {
        ChunkStatus status = new ChunkStatus(name, STATUSES.size());
        STATUSES.add(status);
        return status;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public boolean isOrAfter(ChunkStatus other) {
        return index >= other.index;
    }

    public boolean isAfter(ChunkStatus other) {
        return index > other.index;
    }

    @Override
    public String toString() {
        return name;
    }
}
