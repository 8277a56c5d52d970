package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.scene.LocalizedText;

import net.minecraft.client.Minecraft;

/** Binds shared scene text to the active Minecraft client language. */
public final class ClientSceneLanguage {
    private ClientSceneLanguage() {
    }

    public static void install() {
        // The language is looked up on each call, so a later language switch is picked up.
        LocalizedText.useLanguage(() ->
                Minecraft.getInstance().getLanguageManager().getSelected());
    }
}
