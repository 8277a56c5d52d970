/*
 * Runs a Ponder step that opens an interface: the step is migrated to a descriptor at
 * construction, and on the first tick the host opens it unless playback is suppressed for the
 * scene.
 */
package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.LegacyInterfaceMigrator;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

/** Ponder instruction that opens the interface described by a migrated scene step. */
public class ShowInterfaceInstruction extends TickingInstruction {

    private final InterfaceDescriptor descriptor;

    public ShowInterfaceInstruction(DslScene.DslStep step) {
        // Blocking instruction lasting a single tick.
        super(true, 1);
        // Migration runs once here, so replaying the scene reuses the same descriptor.
        descriptor = LegacyInterfaceMigrator.fromStep(step);
    }

    @Override
    protected void firstTick(PonderScene scene) {
        if (InterfaceHost.isPlaybackSuppressed(scene)) return;
        InterfaceHost.open(scene, descriptor);
    }
}
