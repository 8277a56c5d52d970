/*
 * Hooks the return of class_4970.class_4971's use method and forwards the level, the hit result
 * and a boolean taken from the returned class_1269 to InterfaceCapture.observeBlockUse; player and
 * hand go unused.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.interfaces.capture.InterfaceCapture;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records block use and whether it consumed the action for interface captures. */
@Mixin(class_4970.class_4971.class)
public class InterfaceBlockCaptureMixin {

    @Inject(method = "use", at = @At("RETURN"))
    private void ponderer$use(class_1937 level, class_1657 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> ci) {
        // Reading the value at RETURN means the block's own handling has already run, so the
        // outcome passed on is the final one for this call.
        InterfaceCapture.observeBlockUse(level, hit, ci.getReturnValue().method_23665());
    }
}
