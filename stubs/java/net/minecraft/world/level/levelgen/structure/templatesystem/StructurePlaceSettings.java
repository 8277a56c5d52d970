// Stand-in for the game's StructurePlaceSettings: how a structure template is placed (rotation, pivot, entities, bounds).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import org.jetbrains.annotations.Nullable;

/**
 * This stub has no mirror, processors, random source or liquid settings. Placement with it uses
 * only rotation, pivot, entity skipping and the bounding box.
 */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private boolean ignoreEntities;
    private @Nullable BoundingBox boundingBox;
    private boolean knownShape;

    public StructurePlaceSettings copy() {
        StructurePlaceSettings copy = new StructurePlaceSettings();
        copy.rotation = rotation;
        copy.rotationPivot = rotationPivot;
        copy.ignoreEntities = ignoreEntities;
        copy.boundingBox = boundingBox;
        copy.knownShape = knownShape;
        return copy;
    }

    public StructurePlaceSettings setRotation(Rotation newRotation) {
        this.rotation = newRotation;
        return this;
    }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean value) {
        this.ignoreEntities = value;
        return this;
    }

    public StructurePlaceSettings setBoundingBox(@Nullable BoundingBox box) {
        this.boundingBox = box;
        return this;
    }

    /**
     * This value is only stored here, and this stub's StructureTemplate never reads it. The game
     * uses it to decide whether neighbour shapes are updated after placement.
     */
    public StructurePlaceSettings setKnownShape(boolean value) {
        this.knownShape = value;
        return this;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }

    public @Nullable BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public boolean getKnownShape() {
        return knownShape;
    }
}
