/*
 * Keeps a timestamped record of each Ponder section buffer in use so the buffers can be dropped
 * from the shared SuperByteBufferCache. record is called per section, world and render layer and
 * refreshes the entry's last-use time. releaseDiscardedScene drops one scene's entries, and tick
 * drops everything on a level change and sweeps stale entries at most once a minute.
 */
package com.cytadex.ponderer.ponder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Tracks cached Ponder section buffers. Entries are invalidated when their scene
 * is discarded, unused for ten minutes, or when the client level changes.
 */
public final class PonderRenderCache {
    private static final long MAX_IDLE_MILLIS = 10L * 60L * 1000L;
    private static final long CLEANUP_INTERVAL_MILLIS = 60L * 1000L;
    /**
     * The key is the XOR of the section and world hash codes, paired with the layer's index in
     * class_1921.method_22720(). The same pair is what invalidate passes to the shared cache.
     */
    private static final Map<Pair<Integer, Integer>, CachedSection> SECTIONS = new HashMap<>();
    private static long nextCleanup;
    @Nullable private static class_638 clientLevel;

    private PonderRenderCache() {
    }

    public static void record(PonderLevel world, WorldSectionElementImpl section,
                              class_1921 layer) {
        Pair<Integer, Integer> key = Pair.of(
                section.hashCode() ^ world.hashCode(), class_1921.method_22720().indexOf(layer));
        CachedSection cached = SECTIONS.get(key);
        // A cleared weak reference, or a different world under the same key, starts a fresh entry.
        if (cached == null || cached.world.get() != world) {
            cached = new CachedSection(world);
            SECTIONS.put(key, cached);
        }
        cached.lastUsed = class_156.method_658();
    }

    public static void releaseDiscardedScene(PonderScene scene) {
        PonderLevel world = scene.getWorld();
        if (world == null) return;
        var entries = SECTIONS.entrySet().iterator();
        while (entries.hasNext()) {
            var entry = entries.next();
            if (entry.getValue().world.get() == world) {
                // The buffer is invalidated before the entry is removed through the iterator,
                // which is how entries can be removed while iterating this HashMap.
                invalidate(entry.getKey());
                entries.remove();
            }
        }
    }

    public static void tick() {
        class_638 currentLevel = class_310.method_1551().field_1687;
        if (currentLevel != clientLevel) {
            releaseAll();
            clientLevel = currentLevel;
        }
        // With no level every tick clears the table again, so nothing recorded in the meantime
        // survives.
        if (currentLevel == null) {
            releaseAll();
            return;
        }

        long now = class_156.method_658();
        if (now < nextCleanup) return;
        nextCleanup = now + CLEANUP_INTERVAL_MILLIS;
        var entries = SECTIONS.entrySet().iterator();
        while (entries.hasNext()) {
            var entry = entries.next();
            CachedSection cached = entry.getValue();
            // An entry last used at 0 ms survives a sweep at 599999 ms and is dropped by the first
            // sweep at or after 600000 ms. Entries whose world has been collected go regardless.
            if (cached.world.get() != null && now - cached.lastUsed < MAX_IDLE_MILLIS) continue;
            invalidate(entry.getKey());
            entries.remove();
        }
    }

    private static void releaseAll() {
        SECTIONS.keySet().forEach(PonderRenderCache::invalidate);
        SECTIONS.clear();
        // Zero makes a sweep run on the next tick that has a level.
        nextCleanup = 0L;
    }

    private static void invalidate(Pair<Integer, Integer> key) {
        SuperByteBufferCache.getInstance()
                .invalidate(WorldSectionElementImpl.PONDER_WORLD_SECTION, key);
    }

    private static final class CachedSection {
        /**
         * Weak, so a cache entry does not keep a discarded Ponder world in memory.
         */
        private final WeakReference<PonderLevel> world;
        private long lastUsed;

        private CachedSection(PonderLevel world) {
            this.world = new WeakReference<>(world);
        }
    }
}
