/*
 * Applies one context patch to the interface session through an InterfaceHost script on its first
 * tick, and skips it while PlaybackExecutionContext is active.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class SetInterfaceContextInstruction extends TickingInstruction {

	private final InterfaceStepSpecs.ContextPatch patch;

	public SetInterfaceContextInstruction(InterfaceStepSpecs.ContextPatch patch) {
		// One tick is enough, since all of the work happens in firstTick.
		super(false, 1);
		this.patch = patch;
	}

	@Override
	protected void firstTick(PonderScene scene) {
		if (!PlaybackExecutionContext.isActive()) {
			InterfaceHost.script(scene, null, session -> SessionOps.patchContext(session, patch));
		}
	}
}
