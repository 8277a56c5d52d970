/*
 * Mirrors a Ponder scene world's block map into real chunk sections, so chunk-based code sees the
 * scene's blocks. getChunk finds or creates a chunk in an access-ordered cache of at most 64
 * entries and resynchronizes it on every call. Each sync collects the non-air states inside the
 * chunk, plus a ground layer outside render mode, diffs them against the previous snapshot and
 * writes only changed positions. Block reads and writes on the chunk go to the world.
 */
package com.cytadex.ponderer.runtime.core;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.LinkedHashMap;
import java.util.Map;

import net.createmod.catnip.levelWrappers.SchematicChunkSource;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3610;

public final class SceneChunkSource extends SchematicChunkSource {
    private static final int MAX_CACHED_CHUNKS = 64;

    private final PonderLevel world;
    /**
     * The final true selects access order, so a lookup moves its entry to the end and the
     * iterator's first key is the least recently used chunk.
     */
    private final Map<Long, SceneChunk> chunks = new LinkedHashMap<>(16, 0.75F, true);

    private SceneChunkSource(PonderLevel world) {
        super(world);
        this.world = world;
    }

    public static void install(PonderLevel world) {
        // Installing twice keeps the existing source and its cache.
        if (!(world.method_8398() instanceof SceneChunkSource)) {
            world.setChunkSource(new SceneChunkSource(world));
        }
    }

    public class_2818 getChunk(int chunkX, int chunkZ, class_2806 requiredStatus,
            boolean create) {
        // The status and create arguments are ignored; every request takes the cached path.
        return getChunk(chunkX, chunkZ);
    }

    @Override
    public class_2818 getChunk(int chunkX, int chunkZ) {
        long key = class_1923.method_8331(chunkX, chunkZ);
        SceneChunk chunk = chunks.get(key);
        if (chunk == null) {
            if (chunks.size() >= MAX_CACHED_CHUNKS) {
                // Evicting before the put keeps the cache at no more than 64 chunks.
                chunks.remove(chunks.keySet().iterator().next());
            }
            chunk = new SceneChunk(new class_1923(chunkX, chunkZ));
            chunks.put(key, chunk);
        }
        // Resyncing on cache hits too makes world edits made since the last request visible.
        chunk.synchronizeBlocks();
        return chunk;
    }

    @Override
    public int method_14151() {
        return chunks.size();
    }

    private final class SceneChunk extends class_2818 {
        private Long2ObjectOpenHashMap<class_2680> previous = new Long2ObjectOpenHashMap<>();
        private Long2ObjectOpenHashMap<class_2680> current = new Long2ObjectOpenHashMap<>();

        private SceneChunk(class_1923 pos) {
            super(world, pos);
        }

        private void synchronizeBlocks() {
            current.clear();
            class_1923 chunkPos = method_12004();

            for (class_2338 pos : world.getBlockMap().keySet()) {
                // Block map keys are relative to the anchor, so adding it gives the world
                // position; the shift by 4 floor-divides, so x = -1 lands in chunk -1.
                class_2338 actual = pos.method_10081(world.anchor);
                if ((actual.method_10263() >> 4) == chunkPos.field_9181
                        && (actual.method_10260() >> 4) == chunkPos.field_9180) {
                    capture(actual);
                }
            }

            // Capture the "ground" layer one below the scene bounds
            if (!world.renderMode) {
                // With a bounds minimum Y of 0 and an anchor Y of 2, the ground layer sits at Y 1.
                int y = world.getBounds().method_35416() - 1 + world.anchor.method_10264();
                class_2338.class_2339 mutable = new class_2338.class_2339();
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        capture(mutable.method_10103(chunkPos.method_8326() + x, y, chunkPos.method_8328() + z));
                    }
                }
            }

            // Positions held last time but missing now are reset to air, which also covers blocks
            // that turned into air.
            for (Long2ObjectMap.Entry<class_2680> entry : previous.long2ObjectEntrySet()) {
                if (!current.containsKey(entry.getLongKey())) {
                    writeSection(entry.getLongKey(), class_2246.field_10124.method_9564());
                }
            }

            for (Long2ObjectMap.Entry<class_2680> entry : current.long2ObjectEntrySet()) {
                // A key absent from the previous map yields null, so new positions are always
                // written.
                if (previous.get(entry.getLongKey()) != entry.getValue()) {
                    writeSection(entry.getLongKey(), entry.getValue());
                }
            }

            // Swapping lets the next sync clear and reuse the old map instead of allocating a new
            // one.
            Long2ObjectOpenHashMap<class_2680> previous = this.previous;
            this.previous = this.current;
            this.current = previous;
        }

        private void capture(class_2338 pos) {
            if (world.method_31606(pos)) {
                return;
            }
            class_2680 state = world.method_8320(pos);
            // Air is never stored, so an air position counts as absent in the diff.
            if (state != class_2246.field_10124.method_9564()) {
                current.put(pos.method_10063(), state);
            }
        }

        private void writeSection(long pos, class_2680 state) {
            int y = class_2338.method_10071(pos);
            // Masking with 15 gives the local coordinate in the 16-block section, so x = -1
            // becomes 15.
            method_38259(method_31602(y)).method_16675(
                    class_2338.method_10061(pos) & 15,
                    y & 15,
                    class_2338.method_10083(pos) & 15,
                    state);
            field_34541.clear();
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            return world.method_8320(pos);
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return method_8320(pos).method_26227();
        }

        @Override
        public class_3610 method_12234(int x, int y, int z) {
            return method_8316(new class_2338(x, y, z));
        }

        @Override
        public class_2586 method_12201(class_2338 pos, class_2818.class_2819 creation) {
            return world.method_8321(pos);
        }

        @Override
        public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
            // The returned state is the one read before the world write, and the resync then
            // brings the sections up to date.
            class_2680 original = world.method_8320(pos);
            world.method_8652(pos, state, 0);
            synchronizeBlocks();
            return original;
        }
    }
}
