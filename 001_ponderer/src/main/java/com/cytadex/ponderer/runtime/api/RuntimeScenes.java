/*
 * Remembers the worlds of adopted Ponder scenes in a weak set, so worlds can still be garbage
 * collected. Each distinct world gets SceneChunkSource installed exactly once, and owns reports
 * whether a world was adopted.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.core.SceneChunkSource;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;

public final class RuntimeScenes {
    private static final Set<PonderLevel> WORLDS = Collections.newSetFromMap(new WeakHashMap<>());
    private RuntimeScenes() {}

    public static void adopt(PonderScene scene) {
        RuntimeFeatures.require(RuntimeFeature.CORE, "RuntimeScenes.adopt");
        PonderLevel world = scene.getWorld();
        // add returns false for a world already seen, so adopting it again does not install a
        // second time.
        if (world != null && WORLDS.add(world)) SceneChunkSource.install(world);
    }

    public static boolean owns(PonderLevel world) { return WORLDS.contains(world); }
}
