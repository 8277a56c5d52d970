package com.cytadex.ponderer.application.ui;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.screens.Screen;

/** The screens the Ponder screen was opened from, to go back to when it closes. */
public final class PonderScreenNavigation {
    private static final Deque<Screen> RETURN_SCREENS = new ArrayDeque<>();

    private PonderScreenNavigation() {
    }

    /** The screens belong to the world being left, so none is returned to. */
    public static void resetSession() {
        RETURN_SCREENS.clear();
    }
}
