/*
 * Plays one scripted interface action. A cursor starts on the first tick and is advanced every
 * tick by the elapsed count. On the last tick the action is performed in the session, with a press
 * ripple unless it is a hover. Drag actions also begin their drag partway through. None of this
 * runs while PlaybackExecutionContext is active.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class InterfaceActionInstruction extends TickingInstruction {

	private final InterfaceStepSpecs.Action action;
	/**
	 * Makes the drag pickup fire once per run; reset clears it so a replay can pick up again.
	 */
	private boolean picked;

	public InterfaceActionInstruction(InterfaceStepSpecs.Action action) {
		super(true, Math.max(1, action.duration()));
		this.action = action;
	}

	@Override
	public void reset(PonderScene scene) {
		super.reset(scene);
		picked = false;
	}

	@Override
	protected void firstTick(PonderScene scene) {
		if (PlaybackExecutionContext.isActive())
			return;
		InterfaceHost.startCursor(scene, action);
	}

	@Override
	public void tick(PonderScene scene) {
		super.tick(scene);
		if (PlaybackExecutionContext.isActive())
			return;

		int elapsed = totalTicks - remainingTicks;
		InterfaceHost.tickCursor(scene, action, elapsed);

		boolean drag = action.kind() == InterfaceStepSpecs.ActionKind.DRAG;
		// The pickup fires at 40% of the duration, or on the final tick at the latest; for
		// example, 20 ticks gives round(8.0) = 8, so it fires once elapsed reaches 8.
		if (drag && !picked && (remainingTicks == 0 || elapsed >= Math.round(totalTicks * 0.4f))) {
			picked = true;
			InterfaceHost.pressRipple();
			InterfaceHost.script(scene, null, session -> SessionOps.beginDrag(session, action));
		}

		if (remainingTicks == 0) {
			if (action.kind() != InterfaceStepSpecs.ActionKind.HOVER)
				InterfaceHost.pressRipple();
			InterfaceHost.script(scene, null, session -> SessionOps.perform(session, action));
			InterfaceHost.endCursor(scene, action);
		}
	}
}
