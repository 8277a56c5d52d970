/*
 * Opens an interface host for a descriptor converted once from a DSL step, on the instruction's
 * first tick, unless a projector render context is active.
 */
package com.cytadex.ponderer.ponder;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.model.LegacyInterfaceMigrator;
import com.cytadex.ponderer.projector.client.ProjectorRenderContext;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

public class ShowInterfaceInstruction extends TickingInstruction {

    private final InterfaceDescriptor descriptor;

    public ShowInterfaceInstruction(DslScene.DslStep step) {
        super(true, 1);
        // Converted at construction, so every playback of the scene opens the same descriptor.
        this.descriptor = LegacyInterfaceMigrator.fromStep(step);
    }

    @Override
    protected void firstTick(PonderScene scene) {
        // While ProjectorRenderContext reports active, the instruction does nothing.
        if (ProjectorRenderContext.isActive()) return;
        InterfaceHost.open(scene, descriptor);
    }
}
