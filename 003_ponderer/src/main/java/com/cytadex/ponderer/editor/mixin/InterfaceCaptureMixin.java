/*
 * Hooks the client main class so InterfaceCapture is notified just before a use action starts and
 * once at the end of every client tick.
 */
package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.InterfaceCapture;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class InterfaceCaptureMixin {
    /**
     * At HEAD, beforeUse runs ahead of the rest of startUseItem, including the hand-specific use
     * calls it makes.
     */
    @Inject(method = "startUseItem", at = @At("HEAD"))
    private void ponderer$captureUse(CallbackInfo ci) {
        InterfaceCapture.beforeUse();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void ponderer$captureTick(CallbackInfo ci) {
        InterfaceCapture.tick();
    }
}
