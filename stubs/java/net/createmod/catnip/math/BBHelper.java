// Stand-in for catnip's BBHelper: bounding box helpers.
package net.createmod.catnip.math;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public final class BBHelper {
    private BBHelper() {
    }

    /** A new box covering the given box and position; a null box becomes the single position. */
    public static BoundingBox encapsulate(BoundingBox bb, BlockPos pos) {
        if (bb == null)
            return new BoundingBox(pos);
        return new BoundingBox(Math.min(bb.minX(), pos.getX()), Math.min(bb.minY(), pos.getY()),
                Math.min(bb.minZ(), pos.getZ()), Math.max(bb.maxX(), pos.getX()), Math.max(bb.maxY(), pos.getY()),
                Math.max(bb.maxZ(), pos.getZ()));
    }
}
