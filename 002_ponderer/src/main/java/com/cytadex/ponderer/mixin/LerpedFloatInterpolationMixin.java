/*
 * Feeds LerpedFloat changes to PonderInterpolationSnapshot: tickChaser, setValue and
 * setValueNoUpdate hand the float to captureFloat before their own body runs, while startWithValue
 * hands it to resetFloat after the new start value is set. remap = false keeps these method names
 * as written.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.ponder.PonderInterpolationSnapshot;

import net.createmod.catnip.animation.LerpedFloat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LerpedFloat.class)
public class LerpedFloatInterpolationMixin {
    @Inject(method = "tickChaser", at = @At("HEAD"), remap = false)
    private void ponderer$captureBatchTick(CallbackInfo ci) {
        PonderInterpolationSnapshot.captureFloat((LerpedFloat) (Object) this);
    }

    @Inject(method = {"setValue", "setValueNoUpdate"}, at = @At("HEAD"), remap = false)
    private void ponderer$captureBatchValue(double newValue, CallbackInfo ci) {
        PonderInterpolationSnapshot.captureFloat((LerpedFloat) (Object) this);
    }

    /**
     * The returned LerpedFloat is ignored; only the instance is reported.
     */
    @Inject(method = "startWithValue", at = @At("RETURN"), remap = false)
    private void ponderer$resetBatchStart(double newStartValue, CallbackInfoReturnable<LerpedFloat> cir) {
        PonderInterpolationSnapshot.resetFloat((LerpedFloat) (Object) this);
    }
}
