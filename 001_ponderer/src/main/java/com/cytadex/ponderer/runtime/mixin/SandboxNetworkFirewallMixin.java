package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxNetworkFirewall;

import net.minecraft.class_2596;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The client connection's send path: a packet the firewall blocks never leaves. A connection
 * built with this mixin applied marks the firewall live.
 */
@Mixin(class_634.class)
public class SandboxNetworkFirewallMixin {

    @Inject(method = "<init>", at = @At("RETURN"))
    private void ponderer$markLive(CallbackInfo ci) {
        SandboxNetworkFirewall.markLive();
    }

    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void ponderer$guardSend(class_2596<?> packet, CallbackInfo ci) {
        if (SandboxNetworkFirewall.shouldBlock(packet)) ci.cancel();
    }
}
