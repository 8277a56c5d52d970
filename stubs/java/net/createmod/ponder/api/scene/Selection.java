// Stand-in for Ponder's Selection: a set of block positions of the scene level, combined by add and substract.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public class Selection implements Iterable<BlockPos>, Predicate<BlockPos> {
    private final Set<BlockPos> positions = new LinkedHashSet<>();

    protected Selection() {
    }

    public static Selection of(BoundingBox box) {
        Selection selection = new Selection();
        for (int x = box.minX(); x <= box.maxX(); x++)
            for (int y = box.minY(); y <= box.maxY(); y++)
                for (int z = box.minZ(); z <= box.maxZ(); z++)
                    selection.positions.add(new BlockPos(x, y, z));
        return selection;
    }

    /**
     * Changes this selection in place and returns it, unlike Ponder, where a box selection stays
     * as it is and add returns a new selection holding both.
     */
    public Selection add(Selection other) {
        positions.addAll(other.positions);
        return this;
    }

    public Selection substract(Selection other) {
        if (other == this)
            positions.clear();
        else
            positions.removeAll(other.positions);
        return this;
    }

    public Selection copy() {
        Selection copy = new Selection();
        copy.positions.addAll(positions);
        return copy;
    }

    @Override
    public boolean test(BlockPos pos) {
        return positions.contains(pos);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }

    public boolean isEmpty() {
        return positions.isEmpty();
    }

    public int size() {
        return positions.size();
    }

    public Vec3 getCenter() {
        if (positions.isEmpty())
            return Vec3.ZERO;
        double x = 0, y = 0, z = 0;
        for (BlockPos pos : positions) {
            x += pos.getX() + .5;
            y += pos.getY() + .5;
            z += pos.getZ() + .5;
        }
        int n = positions.size();
        return new Vec3(x / n, y / n, z / n);
    }

    @Override
    public String toString() {
        return "Selection" + positions;
    }
}
