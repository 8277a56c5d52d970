package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxScreenGate;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The client's screen set path: while a sandbox is active the gate takes the screen change instead
 * of the real game. A client built with this mixin applied marks the gate live.
 */
@Mixin(class_310.class)
public class SandboxScreenGateMixin {

    @Inject(method = "<init>", at = @At("RETURN"))
    private void ponderer$markLive(CallbackInfo ci) {
        SandboxScreenGate.markLive();
    }

    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void ponderer$gateScreen(class_437 screen, CallbackInfo ci) {
        if (SandboxScreenGate.intercept(screen)) ci.cancel();
    }
}
