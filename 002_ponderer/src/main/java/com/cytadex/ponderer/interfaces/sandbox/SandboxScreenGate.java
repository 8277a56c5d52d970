package com.cytadex.ponderer.interfaces.sandbox;

import javax.annotation.Nullable;

import net.minecraft.class_407;
import net.minecraft.class_408;
import net.minecraft.class_410;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_434;
import net.minecraft.class_437;

/**
 * Routes screen changes to the active sandbox session. While a sandbox scope is active, the real
 * {@code Minecraft.setScreen} is not entered: closing requests a session close, denied screens are
 * reported as notices, and any other screen is offered to the session.
 */
public final class SandboxScreenGate {

    private static volatile boolean live;

    private SandboxScreenGate() {}

    public static void markLive() {
        live = true;
    }

    public static boolean isLive() {
        return live;
    }

    /** Returns true when the caller must cancel immediately. */
    public static boolean intercept(@Nullable class_437 screen) {
        // Outside a scope the caller proceeds with the real setScreen.
        if (!SandboxScope.isActive()) return false;
        SandboxSession session = SandboxScope.activeSession();
        // The real setScreen is still cancelled when no session is attached, so nothing opens in
        // the scope.
        if (session == null) {
            return true;
        }
        // A null screen means a close request.
        if (screen == null) {
            session.requestClose("setScreen(null)");
        } else if (isDenied(screen)) {
            // Denied screens are not opened; only their title is surfaced.
            session.notice(screen.method_25440());
        } else {
            session.offerScreen(screen);
        }
        return true;
    }

    private static boolean isDenied(class_437 screen) {
        return screen instanceof class_408
                || screen instanceof class_433
                || screen instanceof class_407
                || screen instanceof class_410
                || screen instanceof class_419
                || screen instanceof class_434;
    }
}
