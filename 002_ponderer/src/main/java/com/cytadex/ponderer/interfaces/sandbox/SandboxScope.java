package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_310;
import net.minecraft.class_636;
import net.minecraft.class_746;

/**
 * The scope inside which {@code Minecraft.player} and {@code Minecraft.gameMode} are the sandbox's.
 *
 * <p>Scope exit restores the real fields and verifies the session's tripwire.</p>
 */
public final class SandboxScope implements AutoCloseable {

    /**
     * One shared handle. Closing it only lowers the static depth, so each enter() needs exactly
     * one close().
     */
    private static final SandboxScope HANDLE = new SandboxScope();

    @Nullable private static SandboxSession active;

    /** Re-entrant depth; nested entries must belong to the same session. */
    private static int depth;

    @Nullable private static class_746 realPlayer;
    @Nullable private static class_636 realGameMode;

    private SandboxScope() {}

    /** Installs the sandbox player and gameMode, arms the tripwire, and returns the scope handle. */
    public static SandboxScope enter(SandboxSession session) {
        RenderSystem.assertOnRenderThread();
        // The real fields are captured only at the outermost entry, so nested entries never
        // snapshot the sandbox player as the real one.
        if (depth == 0) {
            class_310 mc = class_310.method_1551();
            realPlayer = mc.field_1724;
            realGameMode = mc.field_1761;
            active = session;
            // The tripwire is armed with the real values before they are swapped out.
            session.tripwire().arm(realPlayer, mc.field_1755);
            mc.field_1724 = session.player();
            mc.field_1761 = session.gameMode();
        } else if (active != session) {
            throw new IllegalStateException("nested sandbox sessions are not supported");
        }
        depth++;
        return HANDLE;
    }

    @Override
    public void close() {
        // Extra closes at depth 0 are ignored.
        if (depth <= 0) return;
        if (--depth > 0) return;
        class_310 mc = class_310.method_1551();
        // The real fields are restored before verify runs, so verify sees the restored player and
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

    /** The real {@code Minecraft.player} snapshot taken at scope entry (null outside a scope). */
    @Nullable
    public static class_746 realPlayer() {
        return realPlayer;
    }
}
