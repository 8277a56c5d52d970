// Stand-in for Ponder's KeyframeInstruction: marks a key frame at the scene time where it is scheduled.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;

public class KeyframeInstruction extends PonderInstruction {
    @Override
    public void onScheduled(PonderScene scene) {
        scene.markKeyframe(0);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void tick(PonderScene scene) {
    }
}
