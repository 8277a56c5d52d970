/*
 * Records overlay steps per Ponder scene, each with the tick it starts at, so they can be read
 * back in the order they were appended. Every method is synchronized on the class.
 */
package com.cytadex.ponderer.runtime.api;

import com.google.gson.Gson;
import com.cytadex.ponderer.scene.DslScene;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.createmod.ponder.foundation.PonderScene;

public final class OverlayTimeline {
    public record Cue(int startTick, DslScene.DslStep step) {
    }

    /**
     * Weak keys let a scene that is no longer referenced, and its cues, be collected without
     * calling clear.
     */
    private static final WeakHashMap<PonderScene, List<Cue>> CUES = new WeakHashMap<>();
    private static final Gson COPY = new Gson();

    private OverlayTimeline() {
    }

    public static synchronized void clear(PonderScene scene) {
        CUES.remove(scene);
    }

    public static synchronized void append(PonderScene scene, int tick, DslScene.DslStep step) {
        // The round trip through JSON stores a deep copy, so later changes to the caller's step do
        // not alter the stored cue.
        CUES.computeIfAbsent(scene, ignored -> new ArrayList<>()).add(new Cue(tick, COPY.fromJson(
                COPY.toJson(step),
                DslScene.DslStep.class
        )));
    }

    public static synchronized List<Cue> get(PonderScene scene) {
        // Returns an unmodifiable snapshot; an unknown scene gives an empty list.
        return List.copyOf(CUES.getOrDefault(scene, List.of()));
    }
}
