package com.cytadex.ponderer.support.ui;

import net.minecraft.network.chat.Component;

/** Translated interface text as plain strings. */
public final class UIText {
    private UIText() {
    }

    public static String of(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
