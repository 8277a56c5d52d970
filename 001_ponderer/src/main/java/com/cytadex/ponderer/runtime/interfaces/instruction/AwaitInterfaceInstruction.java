/*
 * Scene instruction that, on its first tick, asks InterfaceHost to begin an interactive exercise
 * with the stored goal, optional hint and timeout. When a playback execution context is active it
 * does nothing at all.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.class_2561;

/**
 * Ticking instruction that starts an interface exercise for the viewer.
 * Skipped while a playback execution context is active.
 */
public class AwaitInterfaceInstruction extends TickingInstruction {
    private final InterfaceStepSpecs.Goal goal;
    private final @Nullable String hint;
    private final int timeout;

    public AwaitInterfaceInstruction(InterfaceStepSpecs.Goal goal, @Nullable String hint, int timeout) {
        super(true, 1);
        this.goal = goal;
        this.hint = hint;
        this.timeout = timeout;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        // Under playback no exercise is started, so the instruction only takes its ticks.
        if (PlaybackExecutionContext.isActive()) {
            return;
        }
        // A hint is wrapped as text only when present; a null hint is passed through as null.
        InterfaceHost.beginExercise(scene, this.goal,
                this.hint == null ? null : class_2561.method_43470(this.hint), this.timeout);
    }
}
