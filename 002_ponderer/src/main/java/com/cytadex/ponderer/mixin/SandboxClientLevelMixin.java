/*
 * Each hook looks up the sandbox level for this instance through SandboxWorldBridge.level. A null
 * result means the level is not a sandbox, and the original method runs unchanged.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.interfaces.sandbox.SandboxLevel;
import com.cytadex.ponderer.interfaces.sandbox.SandboxWorldBridge;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For client levels registered in {@link SandboxWorldBridge}, routes block writes to the sandbox
 * level and reports no entities; other levels are left untouched.
 */
@Mixin(class_638.class)
public class SandboxClientLevelMixin {

    @Inject(method = "setBlock", at = @At("HEAD"), cancellable = true)
    private void ponderer$set(class_2338 pos, class_2680 state, int flags, int r, CallbackInfoReturnable<Boolean> ci) {
        SandboxLevel sabb = SandboxWorldBridge.level(this);
        // Only pos, state and flags are forwarded; r is dropped. The sandbox result becomes
        // setBlock's return value, and the original body is skipped.
        if (sabb != null)
            ci.setReturnValue(sabb.method_8652(pos, state, flags));
    }

    @Inject(method = "getEntity", at = @At("HEAD"), cancellable = true)
    private void ponderer$entity(int id, CallbackInfoReturnable<class_1297> ci) {
        // Setting a return value cancels the original lookup.
        if (SandboxWorldBridge.level(this) != null)
            ci.setReturnValue(null);
    }
}
