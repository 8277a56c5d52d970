// Stand-in for Ponder's AnimateWorldSectionInstruction: moves or rotates a linked world section by a delta over its ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class AnimateWorldSectionInstruction extends TickingInstruction {
    private final ElementLink<WorldSectionElement> link;
    private final Vec3 delta;
    private final boolean rotation;
    private WorldSectionElement element;
    private Vec3 start;

    public static AnimateWorldSectionInstruction move(ElementLink<WorldSectionElement> link, Vec3 offset, int ticks) {
        return new AnimateWorldSectionInstruction(link, offset, false, ticks);
    }

    public static AnimateWorldSectionInstruction rotate(ElementLink<WorldSectionElement> link, Vec3 rotation,
            int ticks) {
        return new AnimateWorldSectionInstruction(link, rotation, true, ticks);
    }

    private AnimateWorldSectionInstruction(ElementLink<WorldSectionElement> link, Vec3 delta, boolean rotation,
            int ticks) {
        super(false, ticks);
        this.link = link;
        this.delta = delta;
        this.rotation = rotation;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        element = scene.resolve(link);
        if (element != null)
            start = rotation ? element.getAnimatedRotation() : element.getAnimatedOffset();
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (element == null)
            return;
        double progress = totalTicks <= 0 ? 1 : 1 - remainingTicks / (double) totalTicks;
        Vec3 value = start.add(delta.scale(progress));
        if (rotation)
            element.setAnimatedRotation(value, remainingTicks == 0);
        else
            element.setAnimatedOffset(value, remainingTicks == 0);
    }
}
