/*
 * Works per widget rather than per screen: exclusion is judged against the active session's
 * current screen, not the screen that owns the widget.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.interfaces.sandbox.InterfaceExclusions;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxScope;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;

import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-widget render cancel for widgets excluded on the active sandbox session's screen.
 */
@Mixin(class_339.class)
public class SandboxWidgetRenderMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void ponderer$excludeWidget(CallbackInfo ci) {
        SandboxSession session = SandboxScope.activeSession();
        // With no active session the widget always renders normally.
        if (session != null && InterfaceExclusions.isExcluded(this, session.currentScreen())) {
            // Cancelling at HEAD skips the whole render body, including any hover state it would
            // update.
            ci.cancel();
        }
    }
}
