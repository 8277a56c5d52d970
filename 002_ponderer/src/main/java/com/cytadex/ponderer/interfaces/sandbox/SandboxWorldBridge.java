package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_310;

/**
 * Redirects calls made against the real client world or its chunk source to the active
 * session's sandbox level, but only inside a sandbox scope on the render thread.
 */
public final class SandboxWorldBridge {
	private SandboxWorldBridge() {
	}

	/**
	 * The sandbox level for a call made on {@code receiver}, or null to defer: no active
	 * scope, an off-thread caller, or a receiver that is not the real client world or its
	 * chunk source.
	 */
	public static @Nullable SandboxLevel level(Object receiver) {
		if (!SandboxScope.isActive() || !RenderSystem.isOnRenderThread()) {
			return null;
		}
		class_310 mc = class_310.method_1551();
		// Matches the real client world itself or its chunk source, and nothing else.
		boolean isLiveParts = mc.field_1687 != null
				&& (receiver == mc.field_1687 || receiver == mc.field_1687.method_2935());
		if (!isLiveParts) {
			return null;
		}
		SandboxSession session = SandboxScope.activeSession();
		// No active session also means defer.
		return session == null ? null : session.level();
	}
}
