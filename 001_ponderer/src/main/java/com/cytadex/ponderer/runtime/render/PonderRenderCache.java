/*
 * record stores a last-used time for each section and render type, under the same key later passed
 * to the shared buffer cache. tick has to be called regularly. It drops every entry when the
 * client level changes or is absent. At most once a minute, it evicts entries whose scene world
 * was collected or that have gone unused for ten minutes. releaseDiscardedScene removes one
 * world's entries straight away.
 */
package com.cytadex.ponderer.runtime.render;

import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.RuntimeScenes;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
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
 * Tracks section-buffer cache entries created for scene worlds and invalidates
 * them when their scene is discarded, the client level changes, or they go idle.
 *
 * <p>Cache keys pack the section hash (combined with the world hash) with the
 * render type index, so only the precise entries recorded here are invalidated.</p>
 */
public final class PonderRenderCache {

	/**
	 * An idle entry is evicted ten minutes after its last use at the earliest, or up to about a
	 * minute later because of the scan interval.
	 */
	private static final long MAX_IDLE_MILLIS = 600_000L;
	private static final long CLEANUP_INTERVAL_MILLIS = 60_000L;

	private static final Map<Pair<Integer, Integer>, CachedSection> SECTIONS = new HashMap<>();

	private static long nextCleanup;
	@Nullable private static class_638 clientLevel;

	private PonderRenderCache() {
	}

	public static void record(PonderLevel world, WorldSectionElementImpl section, class_1921 renderType) {
		// Only worlds owned by RuntimeScenes are recorded, or any world while playback execution
		// is active.
		if (!RuntimeScenes.owns(world) && !PlaybackExecutionContext.isActive()) {
			return;
		}

		// The second part is the render type's position in the class_1921.method_22720() list,
		// which is -1 if it is absent.
		Pair<Integer, Integer> key = Pair.of(
				((Object) section).hashCode() ^ ((Object) world).hashCode(),
				class_1921.method_22720().indexOf(renderType)
		);

		CachedSection cached = SECTIONS.get(key);
		// An entry held under this key for another world, or for a collected one, is replaced by a
		// fresh entry for this world.
		if (cached == null || cached.world.get() != world) {
			cached = new CachedSection(world);
			SECTIONS.put(key, cached);
		}
		cached.lastUsed = class_156.method_658();
	}

	/**
	 * Invalidates only the entries recorded for the discarded scene's world.
	 */
	public static void releaseDiscardedScene(PonderScene scene) {
		PonderLevel world = scene.getWorld();
		if (world == null) {
			return;
		}

		Iterator<Map.Entry<Pair<Integer, Integer>, CachedSection>> it = SECTIONS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Pair<Integer, Integer>, CachedSection> entry = it.next();
			// The comparison is by identity through the weak reference; entries whose world has
			// already been collected are left for tick.
			if (entry.getValue().world.get() == world) {
				invalidate(entry.getKey());
				it.remove();
			}
		}
	}

	public static void tick() {
		class_638 currentLevel = class_310.method_1551().field_1687;
		// A new or cleared client level drops every entry before the level is stored.
		if (currentLevel != clientLevel) {
			releaseAll();
			clientLevel = currentLevel;
		}
		// With no level, every tick clears the map and skips the timed scan.
		if (currentLevel == null) {
			releaseAll();
			return;
		}

		long now = class_156.method_658();
		if (now < nextCleanup) return;
		nextCleanup = now + CLEANUP_INTERVAL_MILLIS;

		Iterator<Map.Entry<Pair<Integer, Integer>, CachedSection>> it = SECTIONS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Pair<Integer, Integer>, CachedSection> entry = it.next();
			CachedSection cached = entry.getValue();
			// For example, an entry last used at 1,000,000 ms with now at 1,600,000 ms has been
			// idle 600,000 ms, which reaches the limit and evicts it.
			if (cached.world.get() == null || now - cached.lastUsed >= MAX_IDLE_MILLIS) {
				invalidate(entry.getKey());
				it.remove();
			}
		}
	}

	private static void releaseAll() {
		SECTIONS.keySet().forEach(PonderRenderCache::invalidate);
		SECTIONS.clear();
		// Zeroing the timer makes the next tick that has a level scan immediately.
		nextCleanup = 0L;
	}

	private static void invalidate(Pair<Integer, Integer> key) {
		SuperByteBufferCache.getInstance().invalidate(WorldSectionElementImpl.PONDER_WORLD_SECTION, key);
	}

	private static final class CachedSection {
		/**
		 * The reference is weak so an entry never keeps a scene world alive; once it is cleared,
		 * the entry is evicted on the next scan.
		 */
		private final WeakReference<PonderLevel> world;
		private long lastUsed;

		private CachedSection(PonderLevel world) {
			this.world = new WeakReference<>(world);
		}
	}
}
