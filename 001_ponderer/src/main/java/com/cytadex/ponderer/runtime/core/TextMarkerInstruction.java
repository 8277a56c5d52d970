package com.cytadex.ponderer.runtime.core;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;

/**
 * Names the text window the scene shows next: a shared-text key, or the phrase a Java scene marked.
 * It is placed right before the instruction that shows the text, and the scene's text index takes
 * the mark when that window appears.
 */
public final class TextMarkerInstruction extends SceneMarkInstruction<TextMarkerInstruction.Marker> {
    /** @param shared true when text is a shared-text key rather than the phrase itself */
    public record Marker(String text, boolean shared) {}

    /**
     * At most one mark waits per scene; weak keys let scenes be collected without explicit removal.
     */
    private static final Map<PonderScene, Marker> PENDING = new WeakHashMap<>();

    public TextMarkerInstruction(String text, boolean shared) {
        super(PENDING, new Marker(text, shared));
    }

    /** Removes and returns the scene's waiting mark, or null when there is none. */
    @Nullable
    public static Marker take(PonderScene scene) {
        return take(PENDING, scene);
    }
}
