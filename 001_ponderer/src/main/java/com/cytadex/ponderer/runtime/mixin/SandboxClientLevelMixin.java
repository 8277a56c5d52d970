/*
 * Holds no state of its own and looks up the bridge on every call, so the redirect follows
 * whatever sandbox level is bridged at that moment; unbridged levels run the vanilla code
 * unchanged.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxLevel;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxWorldBridge;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirects ClientLevel calls to the sandbox level when one is bridged:
 * setBlock goes to the sandbox, getEntity returns none.
 */
@Mixin(class_638.class)
public class SandboxClientLevelMixin {

    @Inject(method = "setBlock", at = @At("HEAD"), cancellable = true)
    private void ponderer$set(class_2338 pos, class_2680 state, int flags, int recursion,
                               CallbackInfoReturnable<Boolean> ci) {
        SandboxLevel level = SandboxWorldBridge.level(this);
        // Cancels the real setBlock with the sandbox's result, so the client level's own blocks
        // are left untouched; the recursion argument is not passed on.
        if (level != null) ci.setReturnValue(level.method_8652(pos, state, flags));
    }

    @Inject(method = "getEntity", at = @At("HEAD"), cancellable = true)
    private void ponderer$entity(int id, CallbackInfoReturnable<class_1297> ci) {
        // While bridged, every id lookup yields null.
        if (SandboxWorldBridge.level(this) != null) ci.setReturnValue(null);
    }
}
