package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.scene.DslScene;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

/**
 * Names the step whose overlay the scene shows next. It is placed right before the instruction
 * that opens the overlay, so the overlay can be traced back to its step when it appears.
 */
public final class OverlayMarkerInstruction extends PonderInstruction {
    /**
     * At most one mark waits per scene; weak keys let scenes be collected without explicit removal.
     */
    private static final Map<PonderScene, DslScene.DslStep> PENDING = new WeakHashMap<>();

    private final DslScene.DslStep step;
    private boolean done;

    public OverlayMarkerInstruction(DslScene.DslStep step) {
        this.step = step;
    }

    /** Removes and returns the step of the scene's waiting mark, or null when there is none. */
    @Nullable
    public static DslScene.DslStep take(PonderScene scene) {
        synchronized (PENDING) {
            return PENDING.remove(scene);
        }
    }

    @Override
    public void reset(PonderScene scene) {
        done = false;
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
        synchronized (PENDING) {
            PENDING.put(scene, step);
        }
        done = true;
    }
}
