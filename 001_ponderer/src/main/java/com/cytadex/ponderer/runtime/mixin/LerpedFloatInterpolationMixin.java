/*
 * Hooks LerpedFloat so PonderInterpolationSnapshot records each float before it ticks or has its
 * value set, and resets that record after startWithValue.
 */
package com.cytadex.ponderer.runtime.mixin;

import net.createmod.catnip.animation.LerpedFloat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LerpedFloat.class)
public class LerpedFloatInterpolationMixin {

    /**
     * Captures the state before tickChaser changes it.
     */
    @Inject(method = "tickChaser", at = @At("HEAD"), remap = false)
    private void ponderer$captureBatchTick(CallbackInfo ci) {
        com.cytadex.ponderer.runtime.render.PonderInterpolationSnapshot.captureFloat((LerpedFloat) (Object) this);
    }

    /**
     * Captures before either setter overwrites the value.
     */
    @Inject(method = {"setValue", "setValueNoUpdate"}, at = @At("HEAD"), remap = false)
    private void ponderer$captureBatchValue(double value, CallbackInfo ci) {
        com.cytadex.ponderer.runtime.render.PonderInterpolationSnapshot.captureFloat((LerpedFloat) (Object) this);
    }

    /**
     * Runs at return, once startWithValue has set the new value.
     */
    @Inject(method = "startWithValue", at = @At("RETURN"), remap = false)
    private void ponderer$resetBatchStart(double value, CallbackInfoReturnable<LerpedFloat> cir) {
        com.cytadex.ponderer.runtime.render.PonderInterpolationSnapshot.resetFloat((LerpedFloat) (Object) this);
    }
}
