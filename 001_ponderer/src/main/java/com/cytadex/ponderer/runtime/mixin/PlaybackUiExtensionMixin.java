/*
 * Lets PlaybackUiExtensions handle each key press on the ponder screen first, and falls back to
 * the screen's own key handling only when the extension reports the key unhandled.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.api.PlaybackUiExtensions;

import net.createmod.ponder.foundation.ui.AbstractPonderScreen;
import net.createmod.ponder.foundation.ui.PonderUI;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = PonderUI.class, priority = 1200)
public abstract class PlaybackUiExtensionMixin extends AbstractPonderScreen {
    protected PlaybackUiExtensionMixin() {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Short-circuit evaluation means super never sees a key that the extension consumed.
        return PlaybackUiExtensions.keyPressed(this, keyCode, scanCode, modifiers)
                || super.method_25404(keyCode, scanCode, modifiers);
    }
}
