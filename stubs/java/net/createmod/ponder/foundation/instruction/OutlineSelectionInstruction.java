// Stand-in for Ponder's OutlineSelectionInstruction: keeps a coloured outline of a selection in the scene's outliner for some ticks.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;

public class OutlineSelectionInstruction extends TickingInstruction {
    private final PonderPalette color;
    private final Object slot;
    private final Selection selection;

    public OutlineSelectionInstruction(PonderPalette color, Object slot, Selection selection, int ticks) {
        super(false, ticks);
        this.color = color;
        this.slot = slot;
        this.selection = selection;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        scene.getOutliner().showCluster(slot, selection).colored(color.getColor());
    }
}
