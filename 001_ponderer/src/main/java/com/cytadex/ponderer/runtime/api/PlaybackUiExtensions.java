/*
 * Keeps a copy-on-write list of playback UI extensions. Each key press is offered to them in
 * install order, stopping at the first one that returns true. install returns a handle that
 * removes that extension again.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.spi.PlaybackUiExtension;

import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_437;

public final class PlaybackUiExtensions {
    private static final CopyOnWriteArrayList<PlaybackUiExtension> EXTENSIONS = new CopyOnWriteArrayList<>();

    private PlaybackUiExtensions() {}

    public static AutoCloseable install(PlaybackUiExtension extension) {
        RuntimeFeatures.require(RuntimeFeature.UI_EXTENSIONS, "PlaybackUiExtensions.install");
        EXTENSIONS.add(extension);
        return () -> EXTENSIONS.remove(extension);
    }

    public static boolean keyPressed(
            class_437 host, int key, int scanCode, int modifiers) {
        return EXTENSIONS.stream().anyMatch(extension -> extension.keyPressed(host, key, scanCode, modifiers));
    }
}
