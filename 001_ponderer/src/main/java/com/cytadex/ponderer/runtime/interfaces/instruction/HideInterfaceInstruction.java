/*
 * Hides the scene's interface panel through InterfaceHost on its first tick, then does nothing
 * more for the rest of its duration.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class HideInterfaceInstruction extends TickingInstruction {

	public HideInterfaceInstruction(int duration) {
		// A zero or negative duration becomes one tick.
		super(false, Math.max(1, duration));
	}

	@Override
	protected void firstTick(PonderScene scene) {
		InterfaceHost.hide(scene);
	}
}
