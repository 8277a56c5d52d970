/*
 * Result of compiling a scene; stepTicks is copied into an unmodifiable list, which rejects null
 * lists and null elements.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;

public record CompilationResult(PonderScene scene, List<Integer> stepTicks, PlaybackSession playback) {
    public CompilationResult {
        stepTicks = List.copyOf(stepTicks);
    }
}
