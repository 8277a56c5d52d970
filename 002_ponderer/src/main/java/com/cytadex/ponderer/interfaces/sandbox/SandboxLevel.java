/*
 * Keeps one sandbox structure in a SchematicLevel. Positions within 128 blocks on every axis of an
 * optional lookup origin are redirected onto the sandbox origin, unless they already lie within
 * 128 of the sandbox origin. Block-state and block-entity reads and writes go through resolvePos.
 * The chunk source installed by the constructor serves lookupChunk views whose own reads and
 * writes call back into the level, so chunk access sees the same remapped data. placeState and
 * putBlockEntity keep blocks, blockEntities and renderedBlockEntities in step, and
 * neighbour-update hooks do nothing.
 */
package com.cytadex.ponderer.interfaces.sandbox;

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

/**
 * Client-side level holding one sandbox structure.
 *
 * <p>An optional lookup origin redirects positions near it onto the sandbox origin.</p>
 */
public class SandboxLevel extends SchematicLevel {
    /** Origin whose nearby positions are redirected to the sandbox origin; {@code null} when unused. */
    private class_2338 lookupOrigin;
    /** Current sandbox-local structure origin. */
    private class_2338 sandboxOrigin;
    /**
     * Chunk views keyed by the packed chunk position; capped at 64 entries, after which views are
     * still built but not stored.
     */
    private final Map<Long, class_2818> lookupChunks = new HashMap<>();

    /** Installs or clears the lookup mapping. */
    public void setLookupOrigin(int[] legacyOrigin, class_2338 sandboxOrigin) {
        // A null array clears the mapping; otherwise it must hold at least three coordinates.
        // sandboxOrigin is stored either way.
        this.lookupOrigin = legacyOrigin == null
                ? null : new class_2338(legacyOrigin[0], legacyOrigin[1], legacyOrigin[2]);
        this.sandboxOrigin = sandboxOrigin;
    }

    /** Maps positions near the lookup origin, but not near the sandbox origin, onto the sandbox origin. */
    public class_2338 resolvePos(class_2338 pos) {
        // The sandbox check comes first, so positions near both origins stay unmapped. Example:
        // lookup (1000,64,1000), sandbox (0,64,0), pos (1010,70,990) gives (10,70,-10).
        if (lookupOrigin == null || near(pos, sandboxOrigin) || !near(pos, lookupOrigin)) {
            return pos;
        }
        return pos.method_10059(lookupOrigin).method_10081(sandboxOrigin);
    }

    private static boolean near(class_2338 pos, class_2338 origin) {
        // Differences are widened to long so subtracting extreme int coordinates cannot overflow;
        // exactly 128 counts as near.
        return Math.abs((long) pos.method_10263() - origin.method_10263()) <= 128
                && Math.abs((long) pos.method_10264() - origin.method_10264()) <= 128
                && Math.abs((long) pos.method_10260() - origin.method_10260()) <= 128;
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        return super.method_8320(resolvePos(pos));
    }

    @Override public class_2586 method_8321(class_2338 pos) {
        // Reads the map directly at the resolved position instead of delegating to the superclass.
        return blockEntities.get(resolvePos(pos));
    }

    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored and the result is always true; placeState also drops any block entity
        // there.
        placeState(resolvePos(pos), state);
        return true;
    }

    /** Forwards the recursive variant to the plain setter. */
    @Override public boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursion) {
        // The recursion depth is ignored.
        return method_8652(pos, state, flags);
    }

    /** Removes the block entity at the resolved position. */
    public void method_8544(class_2338 pos) {
        // Also removed from the rendered set so the renderer no longer sees it.
        class_2586 removed = blockEntities.remove(resolvePos(pos));
        if (removed != null) {
            renderedBlockEntities.remove(removed);
        }
    }

    /** Returns a chunk view backed by this level; {@code null} for unpopulated chunks unless required. */
    public class_2818 lookupChunk(int chunkX, int chunkZ, boolean required) {
        // Scans every stored position. A chunk counts as populated if a block lies in it as stored
        // or, with a mapping set, after shifting from the sandbox origin to the lookup origin,
        // which is the inverse of resolvePos. With lookup x 1000 and sandbox x 0, a block at x 5
        // maps to 1005, chunk 62; >>4 floors, so x -1 is chunk -1.
        boolean exists = blocks.keySet().stream().anyMatch(pos -> {
            if ((pos.method_10263() >> 4) == chunkX && (pos.method_10260() >> 4) == chunkZ) {
                return true;
            }
            class_2338 mapped = lookupOrigin == null ? pos
                    : pos.method_10059(sandboxOrigin).method_10081(lookupOrigin);
            return (mapped.method_10263() >> 4) == chunkX && (mapped.method_10260() >> 4) == chunkZ;
        });
        // Null only when no block maps into the chunk and the caller did not require one.
        if (!exists && !required) {
            return null;
        }
        long key = class_1923.method_8331(chunkX, chunkZ);
        class_2818 cached = lookupChunks.get(key);
        // Cached views are returned without re-checking, so a chunk stays available once stored.
        if (cached != null) return cached;
        // The view holds no data of its own; every access forwards to the level so resolvePos
        // applies.
        class_2818 chunk = new class_2818(this, new class_1923(chunkX, chunkZ)) {
            @Override public class_2680 method_8320(class_2338 pos) {
                return SandboxLevel.this.method_8320(pos);
            }

            @Override public class_3610 method_8316(class_2338 pos) {
                // Fluid state is derived from the block state at the same position.
                return method_8320(pos).method_26227();
            }

            @Override public class_2586 method_12201(class_2338 pos, class_2818.class_2819 type) {
                return SandboxLevel.this.method_8321(pos);
            }

            // Reads the previous state before writing, and writes with flags 0.
            @Override public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moving) {
                class_2680 previous = method_8320(pos);
                SandboxLevel.this.method_8652(pos, state, 0);
                return previous;
            }

            // Block entities offered through the chunk are ignored; putBlockEntity is the way to
            // add one.
            @Override public void method_12007(class_2586 blockEntity) {}

            @Override public void method_12041(class_2338 pos) {
                SandboxLevel.this.method_8544(pos);
            }
        };
        if (lookupChunks.size() < 64) {
            lookupChunks.put(key, chunk);
        }
        return chunk;
    }

    public SandboxLevel(class_1937 original) {
        super(original);
        // Both chunk getters route to lookupChunk; the status is ignored, and allowEmpty becomes
        // required.
        setChunkSource(new SchematicChunkSource(this) {
            @Override public class_2791 method_12121(int chunkX, int chunkZ,
                    class_2806 status, boolean allowEmpty) {
                return SandboxLevel.this.lookupChunk(chunkX, chunkZ, allowEmpty);
            }

            public class_2791 getChunk(int chunkX, int chunkZ) {
                return SandboxLevel.this.lookupChunk(chunkX, chunkZ, true);
            }
        });
        renderMode = true;
    }

    /** Places one state locally, dropping any block entity at that position. */
    public void placeState(class_2338 pos, class_2680 state) {
        class_2338 immutable = pos.method_10062();
        // The same key updates bounds, blocks and block-entity removal so all three agree; the
        // position is not resolved here, and method_8652 resolves before calling.
        this.bounds = BBHelper.encapsulate(this.bounds, immutable);
        blocks.put(immutable, state);
        class_2586 old = blockEntities.remove(immutable);
        if (old != null) {
            renderedBlockEntities.remove(old);
        }
    }

    /** Installs a loose block entity and points its world reference at the sandbox. */
    public void putBlockEntity(class_2338 pos, class_2586 blockEntity) {
        class_2338 immutable = pos.method_10062();
        // The entity's world reference is set before it is stored.
        blockEntity.method_31662(this);
        // A replaced entity leaves the rendered set before the new one joins, so that set holds
        // one entry per position.
        class_2586 old = blockEntities.put(immutable, blockEntity);
        if (old != null) {
            renderedBlockEntities.remove(old);
        }
        renderedBlockEntities.add(blockEntity);
    }

    // A loose render level has no neighbourhood semantics; updates terminate inside this object.
    public void method_8524(class_2338 pos) {}
    public void method_8455(class_2338 pos, class_2248 block) {}
    public void method_8452(class_2338 pos, class_2248 block) {}
    public void method_8508(class_2338 pos, class_2248 block, class_2350 skipSide) {}
    public void method_8492(class_2338 pos, class_2248 block, class_2338 neighbour) {}
    public void method_41410(class_2680 state, class_2338 pos, class_2248 block, class_2338 neighbour, boolean moved) {}
}
