// Stand-in for Ponder's WorldSectionElement: a part of the scene level shown as one movable, fadeable section.
package net.createmod.ponder.api.element;

import net.createmod.catnip.data.Pair;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface WorldSectionElement extends AnimatedSceneElement {
    void set(Selection selection);

    void add(Selection toAdd);

    void erase(Selection toErase);

    boolean isEmpty();

    Selection getSelection();

    void mergeOnto(WorldSectionElement other);

    void queueRedraw();

    void setCenterOfRotation(Vec3 center);

    Vec3 getAnimatedRotation();

    void setAnimatedRotation(Vec3 eulerAngles, boolean force);

    Vec3 getAnimatedOffset();

    void setAnimatedOffset(Vec3 offset, boolean force);

    void resetAnimatedTransform();

    Pair<Vec3, BlockHitResult> rayTrace(PonderLevel world, Vec3 source, Vec3 target);
}
