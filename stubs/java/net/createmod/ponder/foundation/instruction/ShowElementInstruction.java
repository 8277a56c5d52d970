// Stand-in for Ponder's text and input instructions: shows an overlay element (text window, input hint) for a number of ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedOverlayElementBase;

public class ShowElementInstruction extends TickingInstruction {
    private final AnimatedOverlayElementBase element;

    public ShowElementInstruction(AnimatedOverlayElementBase element, int ticks) {
        super(false, ticks);
        this.element = element;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        scene.addElement(element);
        element.setVisible(true);
        element.setFade(1);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (remainingTicks > 0)
            return;
        element.setVisible(false);
        scene.getElements().remove(element);
    }
}
