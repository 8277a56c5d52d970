/*
 * Changes section-element behaviour during a free-rotation preview and keeps
 * PonderInterpolationSnapshot in step with animated moves. Each setAnimatedOffset or
 * setAnimatedRotation call captures the section at the start, before the original body changes
 * anything. After the body, the capture is reset only when the call was forced.
 * resetAnimatedTransform resets both the offset and rotation captures after it finishes.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.ponder.PonderInterpolationSnapshot;
import com.cytadex.ponderer.ui.PonderFreePreview;
import com.cytadex.ponderer.ui.PonderUiPreviewAccess;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freezes the partial ticks of section picking while a free-rotation preview is active, and
 * captures and resets section offsets and rotations in {@link PonderInterpolationSnapshot}.
 */
@Mixin(WorldSectionElementImpl.class)
public class WorldSectionInterpolationMixin {

    /** While a free-rotation preview is active, picking uses the preview's partial ticks. */
    @Redirect(method = "reverseTransformVec", at = @At(value = "INVOKE",
        target = "Lnet/createmod/catnip/animation/AnimationTickHolder;getPartialTicks()F", remap = false))
    private float ponderer$freezePreviewPicking() {
        // Only the open screen's preview and its isActive flag are checked here, not which scene
        // it applies to.
        if (class_310.method_1551().field_1755 instanceof PonderUI ui) {
            PonderFreePreview preview = ((PonderUiPreviewAccess) ui).ponderer$getFreePreview();
            if (preview.isActive()) {
                return preview.partialTicks();
            }
        }
        // Without an active preview, this returns exactly what the redirected call would have
        // returned.
        return AnimationTickHolder.getPartialTicks();
    }

    @Inject(method = "setAnimatedOffset", at = @At("HEAD"))
    private void ponderer$captureBatchOffset(class_243 offset, boolean force, CallbackInfo ci) {
        // The capture runs at HEAD, so it sees the section before this offset is applied.
        PonderInterpolationSnapshot.captureSectionOffset((WorldSectionElement) (Object) this);
    }

    @Inject(method = "setAnimatedOffset", at = @At("RETURN"))
    private void ponderer$resetBatchOffset(class_243 offset, boolean force, CallbackInfo ci) {
        // Only a forced move clears the captured offset.
        if (force) {
            PonderInterpolationSnapshot.resetSectionOffset((WorldSectionElement) (Object) this);
        }
    }

    @Inject(method = "setAnimatedRotation", at = @At("HEAD"))
    private void ponderer$captureBatchRotation(class_243 rotation, boolean force, CallbackInfo ci) {
        PonderInterpolationSnapshot.captureSectionRotation((WorldSectionElement) (Object) this);
    }

    @Inject(method = "setAnimatedRotation", at = @At("RETURN"))
    private void ponderer$resetBatchRotation(class_243 rotation, boolean force, CallbackInfo ci) {
        // Rotation follows the same rule as the offset: a non-forced rotation keeps its capture.
        if (force) {
            PonderInterpolationSnapshot.resetSectionRotation((WorldSectionElement) (Object) this);
        }
    }

    /** Resetting the animated transform also clears the captured offset and rotation. */
    @Inject(method = "resetAnimatedTransform", at = @At("RETURN"), remap = false)
    private void ponderer$resetBatchTransform(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not declared as
        // WorldSectionElement, so Java would reject a direct cast.
        WorldSectionElement self = (WorldSectionElement) (Object) this;
        PonderInterpolationSnapshot.resetSectionOffset(self);
        PonderInterpolationSnapshot.resetSectionRotation(self);
    }
}
