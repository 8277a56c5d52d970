// Stand-in for Ponder's SceneBuildingUtil: selection helpers handed to a storyboard next to its SceneBuilder.
package net.createmod.ponder.api.scene;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class SceneBuildingUtil {
    private final SelectionUtil select;

    public SceneBuildingUtil(Supplier<BoundingBox> sceneBounds) {
        this.select = new SelectionUtil(sceneBounds);
    }

    public SelectionUtil select() {
        return select;
    }

    public static class SelectionUtil {
        private final Supplier<BoundingBox> sceneBounds;

        SelectionUtil(Supplier<BoundingBox> sceneBounds) {
            this.sceneBounds = sceneBounds;
        }

        /** All positions of the scene bounds as they are when this is called. */
        public Selection everywhere() {
            BoundingBox b = sceneBounds.get();
            return Selection.of(new BoundingBox(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ()));
        }

        public Selection position(BlockPos pos) {
            return Selection.of(new BoundingBox(pos));
        }

        public Selection fromTo(BlockPos pos1, BlockPos pos2) {
            return Selection.of(BoundingBox.fromCorners(pos1, pos2));
        }

    }
}
