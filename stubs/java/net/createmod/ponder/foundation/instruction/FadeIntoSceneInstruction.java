// Stand-in for Ponder's FadeIntoSceneInstruction: adds an element to the scene on its first tick and fades it in over its ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.AnimatedSceneElement;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.ElementLinkImpl;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public abstract class FadeIntoSceneInstruction<T extends AnimatedSceneElement> extends TickingInstruction {
    protected final Direction fadeInFrom;
    protected T element;
    private ElementLink<T> elementLink;

    protected FadeIntoSceneInstruction(int fadeInTicks, Direction fadeInFrom, T element) {
        super(false, fadeInTicks);
        this.fadeInFrom = fadeInFrom;
        this.element = element;
    }

    protected abstract Class<T> getElementClass();

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        scene.addElement(element);
        element.setVisible(true);
        element.forceApplyFade(totalTicks <= 0 ? 1 : 0);
        if (fadeInFrom != null)
            element.setFadeVec(new Vec3(fadeInFrom.getStepX(), fadeInFrom.getStepY(), fadeInFrom.getStepZ()).scale(.5f));
        if (elementLink != null)
            scene.linkElement(element, elementLink);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        float fade = totalTicks <= 0 ? 1 : 1 - remainingTicks / (float) totalTicks;
        element.setFade(fade);
        if (remainingTicks == 0)
            element.setFadeVec(Vec3.ZERO);
    }

    /** A link that resolves to this instruction's element once its first tick has run. */
    public ElementLink<T> createLink(PonderScene scene) {
        elementLink = new ElementLinkImpl<>(getElementClass());
        return elementLink;
    }
}
