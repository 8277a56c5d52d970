// Stand-in for Ponder's RotateSceneInstruction: turns the scene camera (x and y angles, absolute or relative) over 20 ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.foundation.PonderScene;

public class RotateSceneInstruction extends TickingInstruction {
    private final float xRot;
    private final float yRot;
    private final boolean relative;

    public RotateSceneInstruction(float xRot, float yRot, boolean relative) {
        super(false, 20);
        this.xRot = xRot;
        this.yRot = yRot;
        this.relative = relative;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        PonderScene.SceneTransform transform = scene.getTransform();
        float x = relative ? transform.xRotation.getChaseTarget() + xRot : xRot;
        float y = relative ? transform.yRotation.getChaseTarget() + yRot : yRot;
        transform.xRotation.chase(x, .1f, LerpedFloat.Chaser.EXP);
        transform.yRotation.chase(y, .1f, LerpedFloat.Chaser.EXP);
    }
}
