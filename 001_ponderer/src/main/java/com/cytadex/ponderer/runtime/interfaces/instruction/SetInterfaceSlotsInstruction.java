/*
 * Updates the panel's slots in a single tick. Replace mode first clears earlier bindings and slot
 * scripts. Ghost entries are then registered on InterfaceSlotOverlayRenderer, one session write is
 * queued per slot under a "slot:" index key, and slotsChanged is signalled. It is skipped while
 * PlaybackExecutionContext is active.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.InterfaceSessionEvents;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class SetInterfaceSlotsInstruction extends TickingInstruction {

	private final InterfaceStepSpecs.Slots spec;

	public SetInterfaceSlotsInstruction(InterfaceStepSpecs.Slots spec) {
		super(false, 1);
		this.spec = spec;
	}

	@Override
	protected void firstTick(PonderScene scene) {
		if (PlaybackExecutionContext.isActive())
			return;
		if (spec.replace()) {
			// Replace mode drops existing runtime bindings and slot scripts first.
			InterfaceSlotOverlayRenderer.clearRuntimeBindings();
			// Uses the same "slot:" prefix as the writes below, so replace mode begins without
			// earlier slot scripts.
			InterfaceHost.forgetScript(scene, "slot:");
		}
		for (InterfaceStepSpecs.GhostWrite ghost : spec.ghosts()) {
			InterfaceSlotOverlayRenderer.putGhost(ghost.index(), ghost.id(), ghost.kind());
		}
		for (InterfaceStepSpecs.SlotWrite write : spec.slots()) {
			InterfaceHost.script(scene, "slot:" + write.index(),
				session -> SessionOps.writeSlot(session, write));
		}
		// Fires even when both lists are empty.
		InterfaceSessionEvents.slotsChanged();
	}
}
