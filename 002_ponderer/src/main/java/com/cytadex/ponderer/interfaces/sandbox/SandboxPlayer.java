package com.cytadex.ponderer.interfaces.sandbox;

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
 * The simulated local player used inside a sandbox scope.
 *
 * <p>This is a real {@link class_746} connected to the real listener, placed in the sandbox level.
 * Closing menus, dropping items and chat feedback are routed to the owning session, and ticking is
 * inert.</p>
 */
public class SandboxPlayer extends class_746 {

    private final SandboxSession session;

    public SandboxPlayer(class_310 mc, class_638 level, class_634 listener,
                         SandboxSession session, SandboxLevel sandboxLevel) {
        // copyRecipeBook is static because it is evaluated as a super() argument, before this
        // object exists.
        super(mc, level, listener, new class_3469(), copyRecipeBook(mc, level), false, false);
        this.session = session;
        // Called after super(), so the player is built in the real client level and then moved
        // into the sandbox level.
        this.method_51502(sandboxLevel);
    }

    /**
     * Gives the sandbox its own copy of the real player's recipe book. Any failure while copying
     * leaves a fresh, empty book.
     */
    private static class_299 copyRecipeBook(class_310 mc, class_638 level) {
        class_299 book = new class_299();
        if (mc.field_1724 != null) {
            // Any Throwable is swallowed here, so a failed copy never stops the player from being
            // built.
            try {
                book.method_14875(mc.field_1724.method_3130());
                book.method_1401(level.method_8433().method_8126(),
                        level.method_30349());
            } catch (Throwable t) {
                // Keep a fresh, empty book.
            }
        }
        return book;
    }

    public SandboxSession session() {
        return session;
    }

    // ---- menu lifecycle (session-local; never touches the real connection) ----

    @Override
    public void method_7346() {
        session.requestClose("player.closeContainer");
    }

    @Override
    public void method_3137() {
        session.requestClose("player.clientSideCloseContainer");
    }

    // ---- dropped items go back to the session instead of the world ----

    @Override
    public boolean method_7290(boolean single) {
        return false;
    }

    @Override
    @Nullable
    public class_1542 method_7328(class_1799 toDrop, boolean retainOwnership) {
        // The stack is handed to the session and no item entity is returned.
        session.returnToInventory(toDrop);
        return null;
    }

    @Override
    @Nullable
    public class_1542 method_7329(class_1799 toDrop, boolean dropAround, boolean traceItem) {
        session.returnToInventory(toDrop);
        return null;
    }

    // ---- chat / feedback routed to the session ----

    @Override
    public void method_43496(class_2561 component) {
        session.notice(component);
    }

    @Override
    public void method_7353(class_2561 component, boolean overlay) {
        session.notice(component);
    }

    // ---- game mode reported by the session ----

    @Override
    public boolean method_7337() {
        // Creative and spectator status come only from the session, not from the underlying player
        // state.
        return session.gameType() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return session.gameType() == class_1934.field_9219;
    }

    /** Never reports any permission level. */
    @Override
    public boolean method_5687(int level) {
        return false;
    }

    // ---- liveness: the simulated player never ticks ----

    @Override
    public void method_5773() {
        // Intentionally inert.
    }

    public void method_6007() {
        // Intentionally inert.
    }
}
