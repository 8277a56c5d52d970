// Stand-in for Ponder's TickingInstruction: an instruction that lasts a number of ticks; blocking ones add them to the scene time.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public abstract class TickingInstruction extends PonderInstruction {
    private final boolean blocking;
    protected int totalTicks;
    protected int remainingTicks;
    private boolean started;

    public TickingInstruction(boolean blocking, int ticks) {
        this.blocking = blocking;
        this.totalTicks = ticks;
        this.remainingTicks = ticks;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        remainingTicks = totalTicks;
        started = false;
    }

    @Override
    public void onScheduled(PonderScene scene) {
        super.onScheduled(scene);
        if (blocking)
            scene.addToSceneTime(totalTicks);
    }

    /** Runs on the first tick, before the tick count goes down. */
    protected void firstTick(PonderScene scene) {
    }

    @Override
    public void tick(PonderScene scene) {
        if (!started) {
            started = true;
            firstTick(scene);
        }
        if (remainingTicks > 0)
            remainingTicks--;
    }

    @Override
    public boolean isComplete() {
        return started && remainingTicks <= 0;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }
}
