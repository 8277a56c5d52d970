/*
 * Starts an interactive exercise on its first tick by handing the host the goal, the optional hint
 * as literal text, and the timeout. It does nothing while ProjectorRenderContext is active.
 */
package com.cytadex.ponderer.interfaces.instruction;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.interfaces.model.InterfaceStepSpecs;
import com.cytadex.ponderer.projector.client.ProjectorRenderContext;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.class_2561;

public class AwaitInterfaceInstruction extends TickingInstruction {

	private final InterfaceStepSpecs.Goal goal;
	@Nullable
	private final String hint;
	private final int timeout;

	public AwaitInterfaceInstruction(InterfaceStepSpecs.Goal goal, @Nullable String hint, int timeout) {
		// Lasts a single tick and passes the timeout to the host instead of counting it down
		// itself.
		super(true, 1);
		this.goal = goal;
		this.hint = hint;
		this.timeout = timeout;
	}

	@Override
	protected void firstTick(PonderScene scene) {
		if (ProjectorRenderContext.isActive())
			return;
		InterfaceHost.beginExercise(scene, goal, hint == null ? null : class_2561.method_43470(hint), timeout);
	}
}
