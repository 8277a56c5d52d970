/*
 * Builds a client player for a sandbox and redirects its interaction hooks to the owning
 * SandboxSession. The constructor gives it a new stats object and a recipe book copied from the
 * client's current player, then attaches it to the sandbox level. The game-mode checks read the
 * session's game type instead of the player's own, permission checks always fail, and the per-tick
 * methods are left empty.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import javax.annotation.Nullable;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_299;
import net.minecraft.class_310;
import net.minecraft.class_3469;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Player avatar used inside a sandbox. Dropping items, messages and container closes
 * are routed to the owning session instead of the real game.
 */
public class SandboxPlayer extends class_746 {
    private final SandboxSession session;

    public SandboxPlayer(class_310 mc, class_638 level, class_634 connection,
                         SandboxSession session, SandboxLevel sandboxLevel) {
        // The stats and recipe-book objects are created here, so the avatar shares neither with
        // the client's current player.
        super(mc, level, connection, new class_3469(), copyRecipeBook(mc, level), false, false);
        this.session = session;
        method_51502(sandboxLevel);
    }

    /**
     * Copies from whichever player the client holds when called; with no player, or if copying
     * throws, the book stays empty.
     */
    private static class_299 copyRecipeBook(class_310 mc, class_638 level) {
        class_299 copy = new class_299();
        class_746 real = mc.field_1724;
        if (real != null) {
            try {
                copy.method_14875(real.method_3130());
                copy.method_1401(level.method_8433().method_8126(), level.method_30349());
            } catch (Throwable ignored) {
                // Copying is best effort; on failure the sandbox keeps an empty book.
            }
        }
        return copy;
    }

    public SandboxSession session() {
        return session;
    }

    /** Closing a container only asks the session to close. */
    public void method_7346() {
        session.requestClose("player.closeContainer");
    }

    public void method_3137() {
        session.requestClose("player.clientSideCloseContainer");
    }

    /**
     * Always returns false and does nothing, so the held stack is kept.
     */
    public boolean method_7290(boolean entireStack) {
        return false;
    }

    @Nullable
    public class_1542 method_7328(class_1799 stack, boolean thrown) {
        // Null is returned because no item entity is created; the stack goes back through the
        // session.
        session.returnToInventory(stack);
        return null;
    }

    @Nullable
    public class_1542 method_7329(class_1799 stack, boolean includeName, boolean flying) {
        session.returnToInventory(stack);
        return null;
    }

    public void method_43496(class_2561 message) {
        session.notice(message);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        session.notice(message);
    }

    /**
     * Both checks compare against the session's game type, so switching the session's mode changes
     * them without touching the player.
     */
    public boolean method_7337() {
        return session.gameType() == class_1934.field_9220;
    }

    public boolean method_7325() {
        return session.gameType() == class_1934.field_9219;
    }

    /**
     * Refuses every permission level.
     */
    public boolean method_5687(int permissionLevel) {
        return false;
    }

    public void method_5773() {
    }

    /** The sandbox avatar does not run per-tick updates. */
    public void method_6007() {
    }
}
