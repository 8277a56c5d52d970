package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;

/**
 * Plays a non-blocking interface panel: its instructions run as a timeline of their own beside the
 * scene's, with the panel's target in scope, and never hold up the scene's timeline.
 */
public class InterfacePanelSequenceInstruction extends PonderInstruction {
    private final List<PonderInstruction> instructions;
    private final InterfaceHost.Target target;
    private final List<PonderInstruction> active = new ArrayList<>();
    /** Scene time at which the sequence starts, and the time its own blocking steps take. */
    private int start;
    private int length;

    public InterfacePanelSequenceInstruction(List<PonderInstruction> instructions, InterfaceHost.Target target) {
        this.instructions = List.copyOf(instructions);
        this.target = target;
    }

    /**
     * Makes the scene last at least until this sequence is done. Call after every instruction of
     * the scene has been scheduled, since the scene's length is only known then.
     */
    public void includeLifetime(PonderScene scene) {
        scene.addToSceneTime(Math.max(0, start + length - scene.getTotalTime()));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void reset(PonderScene scene) {
        active.clear();
        InterfaceHost.withTarget(target, () -> instructions.forEach(instruction -> instruction.reset(scene)));
    }

    /**
     * The children are scheduled against the scene so they can mark their times, then the time
     * they added is taken back out: it belongs to the sequence, not to the scene's timeline.
     */
    @Override
    public void onScheduled(PonderScene scene) {
        start = scene.getTotalTime();
        InterfaceHost.withTarget(target, () -> instructions.forEach(instruction -> instruction.onScheduled(scene)));
        length = scene.getTotalTime() - start;
        scene.addToSceneTime(-length);
        active.clear();
        active.addAll(instructions);
    }

    @Override
    public boolean isComplete() {
        return active.isEmpty();
    }

    /**
     * One tick of the panel's own timeline: instructions run in order, and a blocking one holds
     * back the rest until the tick after it completes.
     */
    @Override
    public void tick(PonderScene scene) {
        InterfaceHost.withTarget(target, () -> {
            for (int i = 0; i < active.size(); i++) {
                PonderInstruction instruction = active.get(i);
                instruction.tick(scene);
                boolean blocking = instruction.isBlocking();
                if (instruction.isComplete()) {
                    active.remove(i--);
                    if (blocking) break;
                    continue;
                }
                if (blocking) break;
            }
        });
    }
}
