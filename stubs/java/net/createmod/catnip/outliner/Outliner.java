// Stand-in for catnip's Outliner: outlines kept alive per slot; an outline not refreshed for a tick disappears.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class Outliner {
    private final Map<Object, Outline> outlines = new HashMap<>();

    public Outline showCluster(Object slot, Iterable<BlockPos> selection) {
        Outline outline = outlines.get(slot);
        if (outline == null || outline.getPositions() != selection) {
            outline = new Outline(selection);
            outlines.put(slot, outline);
        }
        outline.ticksTillRemoval = 1;
        return outline;
    }

    public void tickOutlines() {
        // An outline that was not refreshed is dropped on its first tick, unlike catnip's
        // Outliner, which lets it fade out over several more ticks before removing it.
        outlines.values().removeIf(outline -> --outline.ticksTillRemoval < 0);
    }

    public void clear() {
        outlines.clear();
    }

    public Map<Object, Outline> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    public static class Outline {
        private final Iterable<BlockPos> positions;
        private int color = 0xFFFFFFFF;
        private int ticksTillRemoval;

        Outline(Iterable<BlockPos> positions) {
            this.positions = positions;
        }

        public Outline colored(int color) {
            this.color = color;
            return this;
        }

        public Iterable<BlockPos> getPositions() {
            return positions;
        }

        public int getColor() {
            return color;
        }
    }
}
