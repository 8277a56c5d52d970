package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/**
 * Maps a world receiver back to the active session's {@link SandboxLevel}
 * when the receiver is the real client level or its chunk source. The session
 * is resolved via {@link SandboxScope#activeSession()}.
 */
public final class SandboxWorldBridge {
    private SandboxWorldBridge() {}

    /**
     * The active session's {@link SandboxLevel} when {@code receiver} is the real
     * client level or that level's chunk source, while a sandbox scope is active
     * on the render thread; else {@code null}.
     */
    @Nullable
    public static SandboxLevel level(Object receiver) {
        // Outside a sandbox scope or off the render thread, null is returned, so callers keep
        // using the real level.
        if (!SandboxScope.isActive() || !RenderSystem.isOnRenderThread()) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        // Reference comparison: only the real client level itself or its own chunk source is
        // redirected. Any other level passes through.
        if (mc.level == null
                || (receiver != mc.level && receiver != mc.level.getChunkSource())) {
            return null;
        }
        SandboxSession session = SandboxScope.activeSession();
        // A scope can be active without a session. The result is then null, just as for an
        // unrelated receiver.
        return session == null ? null : session.level();
    }
}
