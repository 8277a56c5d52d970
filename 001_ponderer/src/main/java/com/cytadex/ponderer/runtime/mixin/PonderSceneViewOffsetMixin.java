package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.foundation.PonderScene;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Adds the view offset, the scale override and the stored default scale to Ponder's scenes. */
@Mixin(PonderScene.class)
public abstract class PonderSceneViewOffsetMixin implements PonderSceneViewOffsetAccess {
    @Unique
    private final LerpedFloat ponderer$viewOffsetX = LerpedFloat.linear().startWithValue(0);

    @Unique
    private final LerpedFloat ponderer$viewOffsetY = LerpedFloat.linear().startWithValue(0);

    @Unique
    private final LerpedFloat ponderer$viewOffsetZ = LerpedFloat.linear().startWithValue(0);

    @Unique
    private final LerpedFloat ponderer$scaleOverride = LerpedFloat.linear().startWithValue(1);

    @Unique
    private boolean ponderer$scaleOverrideActive;

    @Unique
    private float ponderer$defaultScale = Float.NaN;

    @Override
    public LerpedFloat ponderer$getViewOffsetX() {
        return ponderer$viewOffsetX;
    }

    @Override
    public LerpedFloat ponderer$getViewOffsetY() {
        return ponderer$viewOffsetY;
    }

    @Override
    public LerpedFloat ponderer$getViewOffsetZ() {
        return ponderer$viewOffsetZ;
    }

    @Override
    public boolean ponderer$hasViewState() {
        return ponderer$scaleOverrideActive || ponderer$viewOffsetX.getValue() != 0
                || ponderer$viewOffsetY.getValue() != 0 || ponderer$viewOffsetZ.getValue() != 0;
    }

    @Override
    public void ponderer$resetViewOffset() {
        ponderer$viewOffsetX.startWithValue(0);
        ponderer$viewOffsetY.startWithValue(0);
        ponderer$viewOffsetZ.startWithValue(0);
        ponderer$scaleOverrideActive = false;
    }

    @Override
    public LerpedFloat ponderer$getScaleOverride() {
        return ponderer$scaleOverride;
    }

    @Override
    public boolean ponderer$isScaleOverrideActive() {
        return ponderer$scaleOverrideActive;
    }

    @Override
    public void ponderer$setScaleOverrideActive(boolean active) {
        ponderer$scaleOverrideActive = active;
    }

    @Override
    public float ponderer$getDefaultScale() {
        return ponderer$defaultScale;
    }

    @Override
    public void ponderer$setDefaultScale(float scale) {
        ponderer$defaultScale = scale;
    }
}
