// Stand-in for Ponder's DisplayWorldSectionInstruction: shows a selection as a new world section, optionally merging it onto another at the end.
package net.createmod.ponder.foundation.instruction;

import java.util.function.Supplier;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.minecraft.core.Direction;

public class DisplayWorldSectionInstruction extends FadeIntoSceneInstruction<WorldSectionElement> {
    private final Selection initialSelection;
    private final Supplier<WorldSectionElement> elementToMerge;

    public DisplayWorldSectionInstruction(int fadeInTicks, Direction fadeInFrom, Selection selection,
            Supplier<WorldSectionElement> elementToMerge) {
        super(fadeInTicks, fadeInFrom, null);
        this.initialSelection = selection;
        this.elementToMerge = elementToMerge;
    }

    @Override
    protected Class<WorldSectionElement> getElementClass() {
        return WorldSectionElement.class;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        element = new WorldSectionElementImpl(initialSelection);
        super.firstTick(scene);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (remainingTicks > 0 || elementToMerge == null)
            return;
        WorldSectionElement target = elementToMerge.get();
        if (target != null && target != element)
            element.mergeOnto(target);
    }
}
