/*
 * Draws a sandboxed interface session in one of three modes: at its own screen coordinates, scaled
 * to fit a preview viewport, or inside an InterfacePanelLayout placed beside a scene anchor. Every
 * coordinate query (displayRect, toNative, toDisplay, isNativeRectVisible and clipsInputAt) first
 * recomputes the current layout from the viewport or panel. Pointer mapping and hit tests
 * therefore match the geometry that renderInterface draws. After the host renders the interfaces,
 * render paints the scene's earlier overlays again on top. It then adds the dragged binding, but
 * only outside a preview.
 */
package com.cytadex.ponderer.runtime.interfaces.host;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedOverlayElementBase;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_768;

/** Draws one interface screen, directly, inside a preview viewport, or inside a panel. */
public final class InterfaceOverlayElement extends AnimatedOverlayElementBase {
    private final PonderScene scene;
    private SandboxSession session;
    private InterfacePanelLayout panel;
    /**
     * Only has meaning when a panel is set; without one, blocksTimeline reports true regardless of
     * this flag.
     */
    private boolean panelBlocking = true;
    /**
     * Preview rectangles are {x, y, width, height}, one in session coordinates and one on screen;
     * the 1x1 starting sizes keep the ratio maths from dividing by zero.
     */
    private int[] previewSource = {0, 0, 1, 1};
    private int[] previewDisplay = {0, 0, 1, 1};

    InterfaceOverlayElement(PonderScene scene, SandboxSession session) {
        this.scene = scene;
        this.session = session;
        // Elements that are not panels start fully visible; setPanel may restart the fade later.
        fade.startWithValue(1);
    }

    public PonderScene scene() {
        return scene;
    }

    public SandboxSession session() {
        return session;
    }

    void setPanel(InterfacePanelLayout panel, boolean blocking, boolean animation) {
        this.panel = panel;
        this.panelBlocking = blocking;
        // With animation the fade restarts at 0, so the panel starts hidden, and
        // InterfacePanelLayout.update turns the same value into a slide offset.
        fade.startWithValue(animation ? 0 : 1);
    }

    @Override
    public void tick(PonderScene scene) {
        fade.tickChaser();
    }

    boolean isPanel() {
        return panel != null;
    }

    boolean blocksTimeline() {
        return panel == null || panelBlocking;
    }

    boolean hasVisibleContent(float partialTicks) {
        // A panel needs twice the fade of a direct or preview interface before it counts as
        // visible: 1/16 against 1/32.
        return getFade(partialTicks) >= (panel == null ? 1 / 32f : 1 / 16f);
    }

    /**
     * Also refreshes the panel's stored layout as a side effect, so toNative, toDisplay and the
     * contains checks call it before asking the panel anything.
     */
    int[] displayRect() {
        var preview = InterfaceHost.previewViewport(scene);
        if (panel == null) {
            var native_ = session.guiRect();
            if (preview == null) {
                return native_;
            }
            updatePreviewRect(preview);
            var start = previewToDisplay(native_[0], native_[1]);
            var end = previewToDisplay(native_[0] + native_[2], native_[1] + native_[3]);
            // The two mapped corners are rounded separately and width and height are their
            // difference, with a floor of 1 so the result never collapses to an empty rectangle.
            return new int[]{(int) Math.round(start[0]), (int) Math.round(start[1]),
                    Math.max(1, (int) Math.round(end[0] - start[0])),
                    Math.max(1, (int) Math.round(end[1] - start[1]))};
        }
        // The panel follows the preview's partial tick when there is one, and otherwise the
        // client's own frame timing.
        float partialTicks = preview == null
                ? class_310.method_1551().method_60646().method_60637(false)
                : preview.partialTicks();
        panel.update(scene, panel.sourceRect(session), partialTicks, getFade(partialTicks));
        return panel.rect();
    }

    private void updatePreviewRect(
            com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost.PreviewViewport preview) {
        // Scales the session's panel bounds to fit the preview with 8 px side margins and 32 px
        // total vertical margin, never above 1, then centres the result. For example, bounds
        // 200x150 and a source of 176x166 give a scale of min(1, 184/176, 118/166) = 0.711, which
        // makes a 125x118 rectangle offset by (37, 16).
        previewSource = session.panelBounds();
        class_768 bounds = preview.bounds();
        double scale = Math.min(1d, Math.min(
                (double) Math.max(1, bounds.method_3319() - 16) / previewSource[2],
                (double) Math.max(1, bounds.method_3320() - 32) / previewSource[3]));
        int width = Math.max(1, (int) Math.round(previewSource[2] * scale));
        int height = Math.max(1, (int) Math.round(previewSource[3] * scale));
        previewDisplay = new int[]{
                bounds.method_3321() + (bounds.method_3319() - width) / 2,
                bounds.method_3322() + (bounds.method_3320() - height) / 2,
                width, height};
    }

    double[] toNative(double x, double y) {
        if (panel != null) {
            displayRect();
            return panel.toNative(x, y);
        }
        var preview = InterfaceHost.previewViewport(scene);
        if (preview == null) {
            return new double[]{x, y};
        }
        updatePreviewRect(preview);
        // This is the inverse of previewToDisplay; with the example scale, display x = 37 maps
        // back to source x 0.
        return new double[]{
                previewSource[0] + (x - previewDisplay[0]) * previewSource[2] / (double) previewDisplay[2],
                previewSource[1] + (y - previewDisplay[1]) * previewSource[3] / (double) previewDisplay[3]};
    }

    double[] toDisplay(double x, double y) {
        if (panel != null) {
            displayRect();
            return panel.toDisplay(x, y);
        }
        var preview = InterfaceHost.previewViewport(scene);
        if (preview == null) {
            return new double[]{x, y};
        }
        updatePreviewRect(preview);
        return previewToDisplay(x, y);
    }

    private double[] previewToDisplay(double x, double y) {
        return new double[]{
                previewDisplay[0] + (x - previewSource[0]) * previewDisplay[2] / (double) previewSource[2],
                previewDisplay[1] + (y - previewSource[1]) * previewDisplay[3] / (double) previewSource[3]};
    }

    boolean isNativeRectVisible(int x, int y, int width, int height) {
        if (panel == null) {
            // Without a panel there is no crop, so every session rectangle counts as visible.
            return true;
        }
        displayRect();
        return panel.containsNativeRect(x, y, width, height);
    }

    boolean clipsInputAt(double x, double y) {
        if (panel != null) {
            displayRect();
            // Input is clipped anywhere outside the panel's on-screen rectangle.
            return !panel.containsDisplay(x, y);
        }
        var preview = InterfaceHost.previewViewport(scene);
        if (preview == null) {
            // Plain native mode never clips input.
            return false;
        }
        updatePreviewRect(preview);
        // The right and bottom edges are exclusive, matching InterfacePanelLayout.containsDisplay.
        return x < previewDisplay[0] || y < previewDisplay[1]
                || x >= previewDisplay[0] + previewDisplay[2]
                || y >= previewDisplay[1] + previewDisplay[3];
    }

    void replaceSession(SandboxSession session) {
        // Layout state isn't reset here; the next displayRect or mapping call recomputes it from
        // the new session's bounds.
        this.session = session;
    }

    @Override
    public void render(PonderScene scene, PonderUI screen, class_332 graphics, float partialTicks, float fade) {
        // The host picks which element draws all interfaces; every other element returns here.
        if (!InterfaceHost.rendersInterfaces(this)) {
            return;
        }
        InterfaceHost.renderInterfaces(scene, screen, graphics, partialTicks);
        // Earlier overlays are painted again after the interfaces so they stay above them.
        redrawEarlierOverlays(scene, screen, graphics, partialTicks);
        if (InterfaceHost.previewViewport(scene) == null) {
            var minecraft = class_310.method_1551();
            InterfaceHost.renderDraggedBinding(
                    graphics, InterfaceHost.mouseX(minecraft), InterfaceHost.mouseY(minecraft));
        }
    }

    void renderInterface(PonderScene scene, PonderUI screen, class_332 graphics, float partialTicks) {
        var fade = getFade(partialTicks);
        // Nothing is drawn while faded out, for a scene the screen isn't showing, for a destroyed
        // session, or when the host no longer treats this element as current.
        if (!hasVisibleContent(partialTicks) || scene != screen.getActiveScene()
                || session.isDestroyed() || !InterfaceHost.isCurrent(this)) {
            return;
        }
        var minecraft = class_310.method_1551();
        var preview = InterfaceHost.previewViewport(scene);
        int mouseX = preview == null ? InterfaceHost.mouseX(minecraft) : preview.mouseX();
        int mouseY = preview == null ? InterfaceHost.mouseY(minecraft) : preview.mouseY();
        var nativePointer = toNative(mouseX, mouseY);
        if (preview == null) {
            InterfaceHost.beforeRender(session, mouseX, mouseY);
        }
        boolean hoverAllowed = InterfaceHost.shouldForwardHover(screen, mouseX, mouseY);
        // -1 is passed as the session's mouse position when the host withholds hover.
        int nativeMouseX = hoverAllowed ? (int) nativePointer[0] : -1;
        int nativeMouseY = hoverAllowed ? (int) nativePointer[1] : -1;
        var ghost = InterfaceHost.cursorPosition(session, partialTicks);
        // A scripted cursor replaces the real pointer, but with a panel only when it falls inside
        // the cropped source area.
        if (ghost != null && isNativeRectVisible((int) ghost[0], (int) ghost[1], 1, 1)) {
            nativeMouseX = (int) ghost[0];
            nativeMouseY = (int) ghost[1];
        }
        // Flushes pending draws and resets the render state before the session draws. The finally
        // block does the same afterwards, so a failing session render can't leave the pose pushed
        // or change state for later overlays.
        graphics.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        var pose = graphics.method_51448();
        pose.method_22903();
        try {
            if (panel != null) {
                // The crop is taken again from the session each frame, so a change in the
                // session's panel bounds appears at once.
                var source = panel.sourceRect(session);
                panel.update(scene, source, partialTicks, fade);
                panel.renderFrame(graphics);
                session.renderPanel(graphics, nativeMouseX, nativeMouseY, partialTicks,
                        source, panel.rect());
            } else if (preview != null) {
                updatePreviewRect(preview);
                session.renderPanel(graphics, nativeMouseX, nativeMouseY, partialTicks,
                        previewSource, previewDisplay);
            } else {
                session.render(graphics, nativeMouseX, nativeMouseY, partialTicks);
                if (session.currentScreen() != null) {
                    InterfaceSlotOverlayRenderer.render(graphics, session.currentScreen());
                }
            }
            if (preview == null) {
                // Outside a preview the host draws its full chrome; a preview gets only the
                // cursor.
                InterfaceHost.renderChrome(graphics, session, mouseX, mouseY, partialTicks);
            } else {
                InterfaceHost.renderCursor(graphics, session, partialTicks);
            }
        } finally {
            pose.method_22909();
            graphics.method_51452();
            RenderSystem.clear(256, class_310.field_1703);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
        }
        // Tooltips and the editing hint appear only in plain native mode, with real hover and no
        // scripted cursor.
        if (panel == null && preview == null && hoverAllowed && ghost == null && session.currentScreen() != null) {
            InterfaceSlotOverlayRenderer.renderJeiVisibilityTooltip(
                    graphics, session.currentScreen(), mouseX, mouseY);
            InterfaceExtensions.editing().renderHint(graphics, session.currentScreen(), mouseX, mouseY);
        }
    }

    private void redrawEarlierOverlays(
            PonderScene scene,
            PonderUI screen,
            class_332 graphics,
            float partialTicks) {
        List<PonderOverlayElement> earlierOverlays = new ArrayList<>();
        // Only overlays that come before this element in scene order are collected; the loop stops
        // at this element, skips other interface overlays and skips hidden ones.
        for (PonderElement element : scene.getElements()) {
            if (element == this) {
                break;
            }
            if (element instanceof PonderOverlayElement overlay
                    && !(element instanceof InterfaceOverlayElement)
                    && element.isVisible()) {
                earlierOverlays.add(overlay);
            }
        }
        for (PonderOverlayElement overlay : earlierOverlays) {
            // Each overlay gets its own pose push and pop so a transform it leaves behind doesn't
            // reach the next one.
            graphics.method_51448().method_22903();
            overlay.render(scene, screen, graphics, partialTicks);
            graphics.method_51448().method_22909();
        }
    }

    @Override
    public void reset(PonderScene scene) {
        InterfaceHost.onElementReset(this);
    }

    @Override
    public int hashCode() {
        // Equality is identity, and a constant hash code stays consistent with that.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }
}
