package com.cytadex.ponderer.runtime.core;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

/**
 * Names the text window the scene shows next: a shared-text key, or the phrase a Java scene marked.
 * It is placed right before the instruction that shows the text, and the scene's text index takes
 * the mark when that window appears.
 */
public final class TextMarkerInstruction extends PonderInstruction {
    /** @param shared true when text is a shared-text key rather than the phrase itself */
    public record Marker(String text, boolean shared) {}

    /**
     * At most one mark waits per scene; weak keys let scenes be collected without explicit removal.
     */
    private static final Map<PonderScene, Marker> PENDING = new WeakHashMap<>();

    private final Marker marker;
    private boolean done;

    public TextMarkerInstruction(String text, boolean shared) {
        this.marker = new Marker(text, shared);
    }

    /** Removes and returns the scene's waiting mark, or null when there is none. */
    @Nullable
    public static Marker take(PonderScene scene) {
        synchronized (PENDING) {
            return PENDING.remove(scene);
        }
    }

    @Override
    public void reset(PonderScene scene) {
        done = false;
        // A restarted scene must not hand an old mark to its first window.
        synchronized (PENDING) {
            PENDING.remove(scene);
        }
    }

    @Override
    public boolean isComplete() {
        return done;
    }

    @Override
    public void tick(PonderScene scene) {
        // A newer mark replaces one that no window took.
        synchronized (PENDING) {
            PENDING.put(scene, marker);
        }
        done = true;
    }
}
