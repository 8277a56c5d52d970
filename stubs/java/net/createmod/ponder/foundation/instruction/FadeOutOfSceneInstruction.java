// Stand-in for Ponder's FadeOutOfSceneInstruction: fades a linked element out over its ticks and hides it at the end.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public class FadeOutOfSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    private final Direction fadeOutTo;
    private final ElementLink<T> link;
    private T element;

    public FadeOutOfSceneInstruction(int fadeOutTicks, Direction fadeOutTo, ElementLink<T> link) {
        super(false, fadeOutTicks);
        this.fadeOutTo = fadeOutTo;
        this.link = link;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        element = scene.resolve(link);
        if (element != null && fadeOutTo != null)
            element.setFadeVec(new Vec3(fadeOutTo.getStepX(), fadeOutTo.getStepY(), fadeOutTo.getStepZ()).scale(.5f));
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (element == null)
            return;
        float fade = totalTicks <= 0 ? 0 : remainingTicks / (float) totalTicks;
        element.setFade(fade);
        if (remainingTicks == 0) {
            element.setVisible(false);
            element.setFadeVec(Vec3.ZERO);
        }
    }
}
