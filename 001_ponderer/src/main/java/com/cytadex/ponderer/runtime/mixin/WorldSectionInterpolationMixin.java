/*
 * Hooks the Ponder world section element at its animation writes and at picking. Each animated
 * offset or rotation write first passes the section to the snapshot's capture method at HEAD. At
 * RETURN, the matching reset runs only if the write was forced. A full transform reset always
 * clears both offset and rotation state. Picking through reverseTransformVec swaps in the free
 * preview's partial ticks whenever a preview is active on the open PonderUI.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.cytadex.ponderer.runtime.render.PonderInterpolationSnapshot;
import com.cytadex.ponderer.runtime.viewer.PonderFreePreview;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the animated offset and rotation writes of {@link WorldSectionElementImpl} so that
 * {@link PonderInterpolationSnapshot} can capture and reset per-section transforms, and
 * freezes the partial ticks used for picking during a free preview.
 */
@Mixin(WorldSectionElementImpl.class)
public class WorldSectionInterpolationMixin {

    /**
     * {@link WorldSectionElementImpl#reverseTransformVec} reads the current partial ticks.
     * While a free preview is active, use the preview's frozen partial ticks instead so
     * picking matches the displayed frame.
     */
    @ModifyExpressionValue(
        method = "reverseTransformVec",
        at = @At(value = "INVOKE",
                 target = "Lnet/createmod/catnip/animation/AnimationTickHolder;getPartialTicks()F",
                 remap = false))
    private float ponderer$freezePreviewPicking(float original) {
        // Only a PonderUI as the current screen can carry a free preview; any other screen, or no
        // screen, keeps the original partial ticks.
        if (class_310.method_1551().field_1755 instanceof PonderUI pui) {
            PonderFreePreview preview = ((PonderUiPreviewAccess) pui).ponderer$getFreePreview();
            // Unlike the scene transform hooks, this checks isActive rather than whether the
            // preview applies to one scene, so every section picked during a preview uses the
            // frozen ticks.
            if (preview.isActive()) {
                return preview.partialTicks();
            }
        }
        return original;
    }

    /**
     * Runs at HEAD so the capture sees the section before this write changes its offset.
     */
    @Inject(method = "setAnimatedOffset", at = @At("HEAD"))
    private void ponderer$captureBatchOffset(class_243 offset, boolean force, CallbackInfo ci) {
        PonderInterpolationSnapshot.captureSectionOffset((WorldSectionElement) (Object) this);
    }

    @Inject(method = "setAnimatedOffset", at = @At("RETURN"))
    private void ponderer$resetBatchOffset(class_243 offset, boolean force, CallbackInfo ci) {
        // Only forced writes reset the stored offset; a non-forced write leaves in place what was
        // captured at HEAD.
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
        // Same rule as for offsets: the rotation state is reset only when the write was forced,
        // and kept after a normal write.
        if (force) {
            PonderInterpolationSnapshot.resetSectionRotation((WorldSectionElement) (Object) this);
        }
    }

    /**
     * remap is false because this method belongs to the Ponder library, not to Minecraft; both
     * offset and rotation state are cleared unconditionally.
     */
    @Inject(method = "resetAnimatedTransform", at = @At("RETURN"), remap = false)
    private void ponderer$resetBatchTransform(CallbackInfo ci) {
        WorldSectionElement self = (WorldSectionElement) (Object) this;
        PonderInterpolationSnapshot.resetSectionOffset(self);
        PonderInterpolationSnapshot.resetSectionRotation(self);
    }
}
