/*
 * Every getBlockEntity call on any class_1937 reports the level, position and returned block
 * entity to InterfaceCapture.observeBlockEntity; the return value itself is left unchanged.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.interfaces.capture.InterfaceCapture;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Observes block-entity access during a capture without affecting gameplay. */
@Mixin(class_1937.class)
public class InterfaceLevelCaptureMixin {

    @Inject(method = "getBlockEntity", at = @At("RETURN"))
    private void ponderer$lookup(class_2338 pos, CallbackInfoReturnable<class_2586> ci) {
        // The returned value can be null when no block entity exists at pos, and is passed on as
        // is.
        InterfaceCapture.observeBlockEntity(this, pos, ci.getReturnValue());
    }
}
