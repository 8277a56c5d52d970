package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_746;

/**
 * Installs a sandbox for the duration of a try block and is the single authority on
 * "is there a sandbox right now".
 *
 * <pre>{@code
 * try (SandboxScope scope = SandboxScope.enter(session)) {
 *     ...
 * }
 * }</pre>
 *
 * Re-entrant for the same session: the real values are captured once, on the outermost
 * enter, restored on the outermost close, and the one shared handle is returned every
 * time.
 *
 * Render thread only.
 */
public final class SandboxScope implements AutoCloseable {
    private static final SandboxScope HANDLE = new SandboxScope();

    @Nullable
    private static SandboxSession active;
    private static int depth;
    @Nullable
    private static class_746 realPlayer;
    @Nullable
    private static class_636 realGameMode;

    private SandboxScope() {
    }

    public static SandboxScope enter(SandboxSession session) {
        RenderSystem.assertOnRenderThread();
        // Only the outermost enter captures the real values. Nested enters just deepen the count.
        if (depth == 0) {
            class_310 mc = class_310.method_1551();
            realPlayer = mc.field_1724;
            realGameMode = mc.field_1761;
            active = session;
            // Arm while still on the real player, before the swap below.
            session.tripwire().arm(realPlayer, mc.field_1755);
            // The game mode is swapped together with the player.
            mc.field_1724 = session.player();
            mc.field_1761 = session.gameMode();
        } else if (active != session) {
            // Thrown before depth changes, so the existing scope is left intact.
            throw new IllegalStateException("nested sandbox sessions are not supported");
        }
        depth++;
        return HANDLE;
    }

    @Override
    public void close() {
        // Extra close calls beyond the matching enters are ignored.
        if (depth <= 0) return;
        if (--depth > 0) return;
        class_310 mc = class_310.method_1551();
        // The real values are restored before verify, so verify checks against the real player and
        // screen.
        mc.field_1724 = realPlayer;
        mc.field_1761 = realGameMode;
        SandboxSession session = active;
        active = null;
        realPlayer = null;
        realGameMode = null;
        if (session != null) {
            session.tripwire().verify(session, mc.field_1724, mc.field_1755);
        }
    }

    public static boolean isActive() {
        return depth > 0;
    }

    @Nullable
    public static SandboxSession activeSession() {
        return active;
    }

    /** The real world player while a sandbox is active. */
    @Nullable
    public static class_746 realPlayer() {
        return realPlayer;
    }
}
