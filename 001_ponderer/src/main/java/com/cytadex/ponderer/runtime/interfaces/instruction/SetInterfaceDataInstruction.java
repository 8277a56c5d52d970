/*
 * Tweens interface data values over a duration. On every tick, each DataTween is evaluated at the
 * elapsed tick count and written to the session through a script keyed by its data id. Nothing is
 * written while PlaybackExecutionContext is active.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class SetInterfaceDataInstruction extends TickingInstruction {

	private final List<InterfaceStepSpecs.DataTween> tweens;

	public SetInterfaceDataInstruction(List<InterfaceStepSpecs.DataTween> tweens, int duration) {
		// A zero or negative duration becomes one tick.
		super(false, Math.max(1, duration));
		this.tweens = tweens;
	}

	@Override
	public void tick(PonderScene scene) {
		super.tick(scene);
		if (PlaybackExecutionContext.isActive())
			return;
		// Read after super.tick, so it grows toward totalTicks as remainingTicks falls.
		int elapsed = totalTicks - remainingTicks;
		for (InterfaceStepSpecs.DataTween tween : tweens) {
			int value = InterfaceStepSpecs.tweenValue(tween, elapsed, totalTicks);
			// Script key is per data id.
			InterfaceHost.script(scene, "data:" + tween.id(),
				session -> SessionOps.writeData(session, tween.id(), value));
		}
	}
}
