package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.core.TextMarkerInstruction;

import net.createmod.ponder.api.scene.SceneBuilder;

/** Authoring helpers for positioned text effects. */
public final class PonderText {

    private PonderText() {
    }

    /**
     * Adds a text marker instruction for the given phrase when the text feature is enabled.
     */
    public static void mark(SceneBuilder s, String text) {
        // With TEXT disabled nothing is added, so scenes still build without the text feature.
        if (RuntimeFeatures.enabled(RuntimeFeature.TEXT)) {
            s.addInstruction(new TextMarkerInstruction(text, false));
        }
    }
}
