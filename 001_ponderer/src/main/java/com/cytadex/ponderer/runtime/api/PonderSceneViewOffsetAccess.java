package com.cytadex.ponderer.runtime.api;

import net.createmod.catnip.animation.LerpedFloat;

/**
 * View state that a mixin adds to Ponder's PonderScene: an animated offset of the scene centre and
 * an animated scale that can take the place of the scene's own scale factor.
 */
public interface PonderSceneViewOffsetAccess {
    /** Offset along x, in scene units, added after the scene's rotation and scale. */
    LerpedFloat ponderer$getViewOffsetX();

    LerpedFloat ponderer$getViewOffsetY();

    LerpedFloat ponderer$getViewOffsetZ();

    /** True once the offset has been set since the last reset. */
    boolean ponderer$hasViewState();

    /** Puts the offset back to zero at once and clears the view state. */
    void ponderer$resetViewOffset();

    /** Read in place of the scene's scale factor while the override is active. */
    LerpedFloat ponderer$getScaleOverride();

    boolean ponderer$isScaleOverrideActive();

    void ponderer$setScaleOverrideActive(boolean active);

    /** The scale a scene returns to when its view is reset, or NaN when none is stored. */
    float ponderer$getDefaultScale();

    void ponderer$setDefaultScale(float scale);
}
