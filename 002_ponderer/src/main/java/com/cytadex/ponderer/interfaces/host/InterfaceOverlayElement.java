package com.cytadex.ponderer.interfaces.host;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.ui.InterfaceSlotOverlayRenderer;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedOverlayElementBase;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Diegetic GUI panel hosted inside Ponder's element system.
 */
public final class InterfaceOverlayElement extends AnimatedOverlayElementBase {

	private final PonderScene scene;
	private SandboxSession session;

	InterfaceOverlayElement(PonderScene scene, SandboxSession session) {
		this.scene = scene;
		this.session = session;
		// Start fully faded in, since render skips any fade below 1/32 and the panel must show
		// from its first frame.
		fade.startWithValue(1);
	}

	public PonderScene scene() {
		return scene;
	}

	public SandboxSession session() {
		return session;
	}

	/// Replaces the session this element renders.
	void replaceSession(SandboxSession session) {
		this.session = session;
	}

	@Override
	public void render(PonderScene scene, PonderUI screen, class_332 graphics, float partialTicks, float fade) {
		// Skip drawing when almost faded out or when this element's scene is not the one the
		// screen is showing.
		if (fade < 1f / 32f || scene != screen.getActiveScene())
			return;
		// Only the element the host treats as current may draw; an older one left in the scene
		// stays invisible.
		if (session.isDestroyed() || !InterfaceHost.isCurrent(this))
			return;

		class_310 mc = class_310.method_1551();
		int mouseX = InterfaceHost.mouseX(mc);
		int mouseY = InterfaceHost.mouseY(mc);
		InterfaceHost.beforeRender(session, mouseX, mouseY);

		// The real mouse position is only forwarded when the host allows hover.
		boolean hover = InterfaceHost.shouldForwardHover(screen, mouseX, mouseY);
		// -1 on both axes means no hover position reaches the session.
		int localX = hover ? mouseX : -1;
		int localY = hover ? mouseY : -1;
		// A scripted cursor, when present, overrides the hover position.
		double[] ghost = InterfaceHost.cursorPosition(session, partialTicks);
		if (ghost != null) {
			// The cast truncates the scripted cursor's fractional position toward zero.
			localX = (int) ghost[0];
			localY = (int) ghost[1];
		}

		// Isolate the panel: flush pending draws, clear depth and reset
		// blend/color state before and after rendering it.
		graphics.method_51452();
		RenderSystem.clear(256 /* GL_DEPTH_BUFFER_BIT */, class_310.field_1703);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		graphics.method_51448().method_22903();
		try {
			session.render(graphics, localX, localY, partialTicks);
			if (session.currentScreen() != null) {
				InterfaceSlotOverlayRenderer.render(graphics, session.currentScreen());
			}
			InterfaceHost.renderChrome(graphics, session, mouseX, mouseY, partialTicks);
			InterfaceHost.renderDraggedBinding(graphics, mouseX, mouseY);
		} finally {
			// Runs even if session rendering throws, so the pose push is always popped and the
			// shared render state is restored.
			graphics.method_51448().method_22909();
			graphics.method_51452();
			RenderSystem.clear(256, class_310.field_1703);
			RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.disableDepthTest();
		}

		// Re-draw the overlays that come before this element in the scene so
		// they stay visible on top of the panel.
		redrawEarlierOverlays(scene, screen, graphics, partialTicks);

		// Drawn after the overlay replay so the tooltip stays on top.
		if (hover && ghost == null && session.currentScreen() != null) {
			InterfaceSlotOverlayRenderer.renderJeiVisibilityTooltip(
				graphics, session.currentScreen(), mouseX, mouseY);
		}
	}

	private void redrawEarlierOverlays(PonderScene scene, PonderUI screen, class_332 graphics,
		float partialTicks) {
		var elements = scene.getElements();
		List<PonderOverlayElement> earlier = new ArrayList<>();
		// List order decides what counts as earlier; the scan stops at this element.
		for (var el : elements) {
			if (el == this)
				break;
			// Other interface panels are left out, so panels never redraw one another.
			if (el instanceof PonderOverlayElement overlay
				&& !(el instanceof InterfaceOverlayElement)
				&& el.isVisible())
				earlier.add(overlay);
		}
		for (PonderOverlayElement overlay : earlier) {
			graphics.method_51448().method_22903();
			overlay.render(scene, screen, graphics, partialTicks);
			graphics.method_51448().method_22909();
		}
	}

	@Override
	public void reset(PonderScene scene) {
		// Let the host re-sync with this element after a scene reset.
		InterfaceHost.onElementReset(this);
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by identity only; the constant hash code stays consistent with that.
		return this == obj;
	}
}
