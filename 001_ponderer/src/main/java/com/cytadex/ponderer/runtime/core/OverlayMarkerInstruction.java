package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.scene.DslScene;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;

/**
 * Names the step whose overlay the scene shows next. It is placed right before the instruction
 * that opens the overlay, so the overlay can be traced back to its step when it appears.
 */
public final class OverlayMarkerInstruction extends SceneMarkInstruction<DslScene.DslStep> {
    /**
     * At most one mark waits per scene; weak keys let scenes be collected without explicit removal.
     */
    private static final Map<PonderScene, DslScene.DslStep> PENDING = new WeakHashMap<>();

    public OverlayMarkerInstruction(DslScene.DslStep step) {
        super(PENDING, step);
    }

    /** Removes and returns the step of the scene's waiting mark, or null when there is none. */
    @Nullable
    public static DslScene.DslStep take(PonderScene scene) {
        return take(PENDING, scene);
    }
}
