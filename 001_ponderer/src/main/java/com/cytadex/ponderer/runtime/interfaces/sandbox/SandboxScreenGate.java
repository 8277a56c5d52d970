package com.cytadex.ponderer.runtime.interfaces.sandbox;

import javax.annotation.Nullable;

import net.minecraft.class_407;
import net.minecraft.class_408;
import net.minecraft.class_410;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_434;
import net.minecraft.class_437;

/**
 * Decides what happens to a screen change while a sandbox is active: closing asks the
 * session to close, denied screens are reported as a notice with their title, and every
 * other screen is offered to the session.
 */
public final class SandboxScreenGate {
    /**
     * Set by markLive and never cleared. intercept does not read it.
     */
    private static volatile boolean live;

    private SandboxScreenGate() {
    }

    public static void markLive() {
        live = true;
    }

    public static boolean isLive() {
        return live;
    }

    /** Returns true when the screen change must be cancelled. */
    public static boolean intercept(@Nullable class_437 screen) {
        // Outside a sandbox, screen changes are never cancelled.
        if (!SandboxScope.isActive()) return false;
        SandboxSession session = SandboxScope.activeSession();
        // A scope without a session still cancels, so no screen reaches the real game.
        if (session == null) return true;
        if (screen == null) {
            session.requestClose("setScreen(null)");
        } else if (isDenied(screen)) {
            session.notice(screen.method_25440());
        } else {
            session.offerScreen(screen);
        }
        // Every change is cancelled while a sandbox is active, including screens handed to the
        // session.
        return true;
    }

    private static boolean isDenied(class_437 screen) {
        return screen instanceof class_408 || screen instanceof class_433
            || screen instanceof class_407 || screen instanceof class_410
            || screen instanceof class_419 || screen instanceof class_434;
    }
}
