package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * Zooms the scene view and moves a point to the centre of the view over a number of ticks
 * (zoom_scene). It runs beside the timeline, like Ponder's own camera moves. Scenes without the
 * view-offset mixin are left alone.
 */
final class AdjustViewInstruction extends TickingInstruction {
    private final Vec3 center;
    private final boolean useDefaultCenter;
    private final float multiplier;
    private float startScale;
    private float targetScale;
    private Vec3 startOffset = Vec3.ZERO;
    private Vec3 targetOffset = Vec3.ZERO;

    /**
     * @param center           the scene point to bring to the middle; ignored with useDefaultCenter
     * @param useDefaultCenter true to move the view back to the scene's own centre
     * @param multiplier       the zoom, relative to the scene's default scale
     */
    AdjustViewInstruction(Vec3 center, boolean useDefaultCenter, float multiplier, int duration) {
        super(false, Math.max(0, duration));
        this.center = center;
        this.useDefaultCenter = useDefaultCenter;
        this.multiplier = multiplier;
    }

    @Override
    protected void firstTick(PonderScene scene) {
        super.firstTick(scene);
        if (!(scene instanceof PonderSceneViewOffsetAccess view)) return;
        // Starts from what is shown now, so a zoom that follows another continues from its end.
        startScale = view.ponderer$isScaleOverrideActive() ? view.ponderer$getScaleOverride().getValue() : scene.getScaleFactor();
        float defaultScale = view.ponderer$getDefaultScale();
        // The multiplier is taken against the stored default scale, so two zooms of 2 do not give 4.
        targetScale = (Float.isNaN(defaultScale) ? scene.getScaleFactor() : defaultScale) * multiplier;
        startOffset = view.ponderer$hasViewState()
                ? new Vec3(view.ponderer$getViewOffsetX().getValue(), view.ponderer$getViewOffsetY().getValue(), view.ponderer$getViewOffsetZ().getValue())
                : Vec3.ZERO;
        // The offset is added after rotation and scale, in scene units, so moving by
        // (scene centre - point) draws the point where the scene centre was.
        targetOffset = useDefaultCenter ? Vec3.ZERO : sceneCenter(scene).subtract(center);
        view.ponderer$setScaleOverrideActive(true);
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        if (!(scene instanceof PonderSceneViewOffsetAccess view)) return;
        float progress = totalTicks <= 0 ? 1 : 1 - remainingTicks / (float) totalTicks;
        set(view.ponderer$getScaleOverride(), startScale + (targetScale - startScale) * progress);
        Vec3 offset = startOffset.add(targetOffset.subtract(startOffset).scale(progress));
        set(view.ponderer$getViewOffsetX(), offset.x);
        set(view.ponderer$getViewOffsetY(), offset.y);
        set(view.ponderer$getViewOffsetZ(), offset.z);
    }

    /** Moves the value without leaving a chase behind that would pull it elsewhere. */
    private static void set(LerpedFloat value, double target) {
        value.setValue(target);
        value.updateChaseTarget((float) target);
    }

    private static Vec3 sceneCenter(PonderScene scene) {
        if (scene.getWorld() == null) return Vec3.ZERO;
        BoundingBox bounds = scene.getWorld().getBounds();
        return new Vec3((bounds.minX() + bounds.maxX() + 1) / 2.0, (bounds.minY() + bounds.maxY() + 1) / 2.0,
                (bounds.minZ() + bounds.maxZ() + 1) / 2.0);
    }
}
