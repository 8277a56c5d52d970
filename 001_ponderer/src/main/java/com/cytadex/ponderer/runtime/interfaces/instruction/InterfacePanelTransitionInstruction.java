package com.cytadex.ponderer.runtime.interfaces.instruction;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;

/**
 * Fades the scoped interface panel in after it opens, or out before it closes. It holds the
 * timeline while it runs, so the panel is whole before its steps start and still visible while it
 * fades out.
 */
public class InterfacePanelTransitionInstruction extends TickingInstruction {
    private static final int TICKS = 10;

    private final boolean opening;
    private SandboxSession session;

    public InterfacePanelTransitionInstruction(boolean opening) {
        super(true, TICKS);
        this.opening = opening;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        // Nothing is faded when the panel was not opened, for example while playback is
        // suppressed.
        session = InterfaceHost.sessionOf(scene);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (session == null) return;
        float progress = 1 - remainingTicks / (float) totalTicks;
        InterfaceHost.setPanelFade(scene, session, opening ? progress : 1 - progress);
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        session = null;
    }
}
