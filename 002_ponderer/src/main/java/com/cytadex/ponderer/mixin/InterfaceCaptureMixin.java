/*
 * Two hooks on class_310 feed InterfaceCapture: beforeUse at the start of each startUseItem call,
 * and tick once per tick.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.interfaces.capture.InterfaceCapture;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies the interface capture before item use and after each client tick. */
@Mixin(class_310.class)
public class InterfaceCaptureMixin {

    @Inject(method = "startUseItem", at = @At("HEAD"))
    private void ponderer$captureUse(CallbackInfo ci) {
        InterfaceCapture.beforeUse();
    }

    /**
     * TAIL places this after all other work in tick, so InterfaceCapture.tick sees that tick's
     * finished state.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void ponderer$captureTick(CallbackInfo ci) {
        InterfaceCapture.tick();
    }
}
