// Stand-in for Ponder's AnimatedOverlayElementBase: an overlay element drawn with its current fade.
package net.createmod.ponder.foundation.element;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.GuiGraphics;

public abstract class AnimatedOverlayElementBase extends PonderElementBase implements PonderOverlayElement {
    protected LerpedFloat fade = LerpedFloat.linear().startWithValue(0);

    public void setFade(float fade) {
        this.fade.setValue(fade);
    }

    public float getFade(float partialTicks) {
        return fade.getValue(partialTicks);
    }

    @Override
    public void render(PonderScene scene, PonderUI screen, GuiGraphics graphics, float partialTicks) {
        float currentFade = getFade(partialTicks);
        if (currentFade <= 0)
            return;
        render(scene, screen, graphics, partialTicks, currentFade);
    }

    protected abstract void render(PonderScene scene, PonderUI screen, GuiGraphics graphics, float partialTicks,
            float fade);
}
