package com.cytadex.ponderer.runtime.core;

import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

/**
 * Leaves a mark for its scene in one tick; the mark waits, at most one per scene, until its reader
 * takes it.
 */
abstract class SceneMarkInstruction<T> extends PonderInstruction {
    private final Map<PonderScene, T> pending;
    private final T mark;
    private boolean done;

    SceneMarkInstruction(Map<PonderScene, T> pending, T mark) {
        this.pending = pending;
        this.mark = mark;
    }

    /** Removes and returns the scene's waiting mark, or null when there is none. */
    @Nullable
    static <T> T take(Map<PonderScene, T> pending, PonderScene scene) {
        synchronized (pending) {
            return pending.remove(scene);
        }
    }

    @Override
    public void reset(PonderScene scene) {
        done = false;
        // A restarted scene must not hand an old mark to its reader.
        synchronized (pending) {
            pending.remove(scene);
        }
    }

    @Override
    public boolean isComplete() {
        return done;
    }

    @Override
    public void tick(PonderScene scene) {
        // A newer mark replaces one that nobody took.
        synchronized (pending) {
            pending.put(scene, mark);
        }
        done = true;
    }
}
