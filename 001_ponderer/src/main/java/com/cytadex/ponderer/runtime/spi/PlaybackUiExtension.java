package com.cytadex.ponderer.runtime.spi;

import net.minecraft.class_437;

/**
 * Handles a key press on a playback screen. Returning {@code true} consumes the key.
 */
@FunctionalInterface
public interface PlaybackUiExtension {
    /**
     * Return false to leave the key to the screen's own handling.
     */
    boolean keyPressed(class_437 screen, int keyCode, int scanCode, int modifiers);
}
