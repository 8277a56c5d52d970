/*
 * Holds which timeline step, if any, is being previewed; steps groups instructions per step, and
 * previewStep of -1 means normal playback.
 */
package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.runtime.api.PlaybackSession;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.foundation.instruction.PonderInstruction;

/** Runner-owned playback controller for previewing single timeline steps. */
public final class TimelinePlayback implements PlaybackSession {
    final List<List<PonderInstruction>> steps = new ArrayList<>();
    private int previewStep = -1;

    @Override
    public void previewStep(int index) {
        // Any negative index behaves like resumeTimeline, since isPreviewingStep checks for zero
        // or more.
        previewStep = index;
    }

    @Override
    public boolean isPreviewingStep() {
        return previewStep >= 0;
    }

    @Override
    public boolean isStepComplete() {
        // A non-negative index must lie within steps, or get throws; an empty step counts as
        // complete.
        return isPreviewingStep() && steps.get(previewStep).stream().allMatch(PonderInstruction::isComplete);
    }

    @Override
    public void resumeTimeline() {
        previewStep = -1;
    }

    boolean pausesStep(int index) {
        // With previewStep 2, steps 3 and up pause while steps 0 to 2 run.
        return isPreviewingStep() && index > previewStep;
    }
}
