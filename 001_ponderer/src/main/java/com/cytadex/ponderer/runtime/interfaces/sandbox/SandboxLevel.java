/*
 * Block store for a sandbox that can stand in for a region of a real world. When a lookup origin
 * is set, queries near it are shifted to the matching place near the sandbox origin. Reads, writes
 * and block-entity lookups and removal go through resolvePos, while placeState and putBlockEntity
 * take sandbox coordinates directly. The chunk source installed in the constructor serves chunk
 * objects from lookupChunk that call back into this level, so chunk access and level access see
 * the same blocks. The neighbour-update overrides at the end have empty bodies.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import java.util.HashMap;
import java.util.Map;

import net.createmod.catnip.levelWrappers.SchematicChunkSource;
import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.math.BBHelper;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3610;

public class SandboxLevel extends SchematicLevel {
    /**
     * Null turns remapping off, so every position resolves to itself.
     */
    private class_2338 lookupOrigin;
    private class_2338 sandboxOrigin;
    /**
     * Chunk objects keyed by packed chunk coordinates; only the first 64 distinct chunks are kept.
     */
    private final Map<Long, class_2818> lookupChunks = new HashMap<>();

    /**
     * A non-null array needs at least three elements (x, y, z); the sandbox origin must be
     * non-null whenever a lookup origin is set, since resolvePos reads both.
     */
    public void setLookupOrigin(int[] lookupOrigin, class_2338 sandboxOrigin) {
        this.lookupOrigin = lookupOrigin == null ? null : new class_2338(
            lookupOrigin[0], lookupOrigin[1], lookupOrigin[2]
        );
        this.sandboxOrigin = sandboxOrigin;
    }

    public class_2338 resolvePos(class_2338 pos) {
        // Example: lookup origin (1000,64,1000), sandbox origin (0,64,0); pos (1005,70,998) is far
        // from the sandbox and near the lookup, so it resolves to (5,70,-2). A position within
        // range of both origins keeps its sandbox coordinates.
        if (lookupOrigin == null || near(pos, sandboxOrigin) || !near(pos, lookupOrigin)) {
            return pos;
        }
        return pos.method_10059(lookupOrigin).method_10081(sandboxOrigin);
    }

    private static boolean near(class_2338 pos, class_2338 origin) {
        // The long casts keep the subtraction from overflowing on extreme coordinates; each axis
        // allows an inclusive distance of 128.
        return Math.abs((long) pos.method_10263() - origin.method_10263()) <= 128L
            && Math.abs((long) pos.method_10264() - origin.method_10264()) <= 128L
            && Math.abs((long) pos.method_10260() - origin.method_10260()) <= 128L;
    }

    @Override public class_2680 method_8320(class_2338 pos) { return super.method_8320(resolvePos(pos)); }
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(resolvePos(pos)); }
    /**
     * The flags are ignored, and the write always reports success.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { placeState(resolvePos(pos), state); return true; }
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) { return method_8652(pos, state, flags); }
    public void method_8544(class_2338 pos) {
        class_2586 removed = blockEntities.remove(resolvePos(pos));
        if (removed != null) renderedBlockEntities.remove(removed);
    }

    public class_2818 lookupChunk(int chunkX, int chunkZ, boolean full) {
        // Scans every stored block, checking both its own chunk and the chunk it maps back to in
        // lookup space (the inverse of resolvePos); >> 4 floors, so x = -1 falls in chunk -1.
        boolean hasBlocks = blocks.keySet().stream().anyMatch(pos -> {
            if ((pos.method_10263() >> 4) == chunkX && (pos.method_10260() >> 4) == chunkZ) {
                return true;
            }
            class_2338 lookupPos = lookupOrigin == null ? pos : pos.method_10059(sandboxOrigin).method_10081(lookupOrigin);
            return (lookupPos.method_10263() >> 4) == chunkX && (lookupPos.method_10260() >> 4) == chunkZ;
        });
        // Without the full request, chunks holding no sandbox blocks come back as null.
        if (!hasBlocks && !full) return null;
        long key = class_1923.method_8331(chunkX, chunkZ);
        class_2818 cached = lookupChunks.get(key);
        if (cached != null) return cached;
        class_2818 chunk = new class_2818(this, new class_1923(chunkX, chunkZ)) {
            public class_2680 method_8320(class_2338 pos) { return SandboxLevel.this.method_8320(pos); }
            public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
            public class_2586 method_12201(class_2338 pos, class_2818.class_2819 creationType) { return SandboxLevel.this.method_8321(pos); }
            public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
                class_2680 old = method_8320(pos);
                SandboxLevel.this.method_8652(pos, state, 0);
                return old;
            }
            // Block entities added through a chunk are discarded; only putBlockEntity stores them.
            public void method_12007(class_2586 blockEntity) { }
            public void method_12041(class_2338 pos) { SandboxLevel.this.method_8544(pos); }
        };
        // Once 64 chunks are cached, new chunks are still built and returned but are rebuilt on
        // every call.
        if (lookupChunks.size() < 64) lookupChunks.put(key, chunk);
        return chunk;
    }

    public SandboxLevel(class_1937 realWorld) {
        super(realWorld);
        setChunkSource(new SchematicChunkSource(this) {
            // The create flag becomes lookupChunk's full flag; the two-argument form always asks
            // for a full chunk.
            public class_2791 method_12121(int chunkX, int chunkZ, class_2806 status, boolean create) { return SandboxLevel.this.lookupChunk(chunkX, chunkZ, create); }
            @Override public class_2791 getChunk(int x, int z) { return SandboxLevel.this.lookupChunk(x, z, true); }
        });
        renderMode = true;
    }

    public void placeState(class_2338 pos, class_2680 state) {
        pos = pos.method_10062();
        bounds = BBHelper.encapsulate(bounds, pos);
        blocks.put(pos, state);

        // Placing a block state drops any block entity at that position from both the map and the
        // render list.
        class_2586 oldBlockEntity = blockEntities.remove(pos);
        if (oldBlockEntity != null) renderedBlockEntities.remove(oldBlockEntity);
    }

    public void putBlockEntity(class_2338 pos, class_2586 blockEntity) {
        pos = pos.method_10062();
        blockEntity.method_31662(this);
        // A replaced entity leaves the render list, so each position contributes at most one
        // rendered entity.
        class_2586 previous = blockEntities.put(pos, blockEntity);
        if (previous != null) renderedBlockEntities.remove(previous);
        renderedBlockEntities.add(blockEntity);
    }

    public void method_8524(class_2338 pos) {}
    public void method_8455(class_2338 pos, class_2248 block) {}
    public void method_8452(class_2338 pos, class_2248 block) {}
    public void method_8508(class_2338 pos, class_2248 block, class_2350 direction) {}
    public void method_8492(class_2338 pos, class_2248 block, class_2338 fromPos) {}
    public void method_41410(class_2680 state, class_2338 pos, class_2248 block, class_2338 fromPos, boolean moved) {}
}
