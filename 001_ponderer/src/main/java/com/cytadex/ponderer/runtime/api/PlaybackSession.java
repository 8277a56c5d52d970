/*
 * Control handle for a compiled scene's playback. close always calls resumeTimeline, so
 * try-with-resources can end a step preview.
 */
package com.cytadex.ponderer.runtime.api;

public interface PlaybackSession extends AutoCloseable {
    void previewStep(int index);

    boolean isPreviewingStep();

    boolean isStepComplete();

    void resumeTimeline();

    @Override
    default void close() {
        resumeTimeline();
    }
}
