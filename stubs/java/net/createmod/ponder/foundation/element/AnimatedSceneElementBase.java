// Stand-in for Ponder's AnimatedSceneElementBase: a scene element with a fade value and fade direction.
package net.createmod.ponder.foundation.element;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public abstract class AnimatedSceneElementBase extends PonderElementBase implements AnimatedSceneElement {
    protected Vec3 fadeVec = Vec3.ZERO;
    protected LerpedFloat fade = LerpedFloat.linear().startWithValue(0);

    @Override
    public void forceApplyFade(float fade) {
        this.fade.startWithValue(fade);
    }

    @Override
    public void setFade(float fade) {
        this.fade.setValue(fade);
    }

    @Override
    public void setFadeVec(Vec3 fadeVec) {
        this.fadeVec = fadeVec;
    }

    @Override
    public float getFade(float partialTicks) {
        return fade.getValue(partialTicks);
    }

    @Override
    public void reset(PonderScene scene) {
        fade.startWithValue(0);
    }
}
