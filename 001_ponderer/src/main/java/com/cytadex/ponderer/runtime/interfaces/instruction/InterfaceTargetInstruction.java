package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.mixin.TickingInstructionAccessor;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

/**
 * Runs another instruction with one interface target in scope, so the interface calls it makes
 * (open, hide, slot writes, cursor) address that target. It passes on the wrapped instruction's
 * length, so timeline bookkeeping that reads ticking lengths sees the same numbers.
 */
public final class InterfaceTargetInstruction extends TickingInstruction {
    private final InterfaceHost.Target target;
    private final PonderInstruction instruction;

    private InterfaceTargetInstruction(InterfaceHost.Target target, PonderInstruction instruction) {
        // A non-ticking instruction counts as one tick, as it would unwrapped.
        super(instruction.isBlocking(), instruction instanceof TickingInstruction ticking
                ? ((TickingInstructionAccessor) ticking).ponderer$getTotalTicks() : 1);
        this.target = target;
        this.instruction = instruction;
    }

    /**
     * A builder that hands every instruction, scoped to the target, on to the given builder. The
     * builder itself is returned when it is already bound to the same target.
     */
    public static SceneBuilder bind(SceneBuilder scene, InterfaceHost.Target target) {
        if (scene instanceof Bound bound && bound.target == target) return scene;
        return new Bound(scene, target);
    }

    @Override
    public boolean isBlocking() {
        return instruction.isBlocking();
    }

    @Override
    public void reset(PonderScene scene) {
        InterfaceHost.withTarget(target, () -> instruction.reset(scene));
    }

    @Override
    public void onScheduled(PonderScene scene) {
        InterfaceHost.withTarget(target, () -> instruction.onScheduled(scene));
    }

    @Override
    public boolean isComplete() {
        return instruction.isComplete();
    }

    @Override
    public void tick(PonderScene scene) {
        InterfaceHost.withTarget(target, () -> instruction.tick(scene));
    }

    private static final class Bound extends PonderSceneBuilder {
        private final SceneBuilder destination;
        private final InterfaceHost.Target target;

        private Bound(SceneBuilder destination, InterfaceHost.Target target) {
            super(destination.getScene());
            this.destination = destination;
            this.target = target;
        }

        /**
         * An instruction that is already scoped keeps its own, inner target, so nested bindings
         * resolve to the innermost one.
         */
        @Override
        public void addInstruction(PonderInstruction instruction) {
            destination.addInstruction(instruction instanceof InterfaceTargetInstruction
                    ? instruction : new InterfaceTargetInstruction(target, instruction));
        }
    }
}
