/*
 * Moves the visible text windows of Ponder scenes out of the normal scene pass and draws them
 * after the whole screen, but only while a PonderTextListWidget with visible entries is shown.
 * beforeRender hides the texts and inserts a TextPass overlay into each scene. While the scene
 * renders, that overlay records its pose matrix and partial ticks, and afterRender replays the
 * texts with those values. cancelPending then removes the overlays and makes the texts visible
 * again. The one static pending frame is shared by all of these steps, so calls must come as
 * before, screen render, after, for the same screen.
 */
package com.cytadex.ponderer.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.mixin.PonderUIAccessor;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.PonderElementBase;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix4f;

/**
 * Defers the visible scene text windows and draws them after the screen render.
 */
public final class PonderSceneTextLayer {
    /**
     * Frame set up by beforeRender and consumed by afterRender; null when nothing is deferred.
     */
    private static Frame pending;

    private PonderSceneTextLayer() {
    }

    public static void beforeRender(class_437 screen) {
        // Any frame left over, for example after afterRender ran for a different screen, is undone
        // first so texts never stay hidden.
        cancelPending();
        if (!(screen instanceof PonderUI ui)) {
            return;
        }
        boolean panelShown = screen.method_25396().stream().anyMatch(child -> child instanceof PonderTextListWidget panel
                && panel.hasVisibleEntries());
        if (!panelShown) {
            return;
        }

        Frame frame = new Frame(ui);
        pending = frame;
        try {
            for (PonderScene scene : ((PonderUIAccessor) ui).ponderer$getScenes()) {
                List<TextWindowElement> texts = new ArrayList<>();
                scene.forEach(TextWindowElement.class, text -> {
                    if (text.isVisible()) {
                        texts.add(text);
                    }
                });
                if (texts.isEmpty()) {
                    continue;
                }

                TextPass pass = new TextPass(frame, scene, texts);
                frame.passes.add(pass);
                // Hiding the texts keeps the scene from drawing them in its own pass; the overlay
                // element is what captures the transform that afterRender later reuses.
                texts.forEach(text -> text.setVisible(false));
                scene.addElement(pass);
            }
        } catch (RuntimeException | Error error) {
            cancelPending();
            throw error;
        }
    }

    public static void afterRender(class_437 screen, class_332 graphics) {
        Frame frame = pending;
        // For a different screen the frame is left in place; the next beforeRender or
        // cancelPending clears it.
        if (frame == null || frame.ui != screen) {
            return;
        }
        try {
            // Only passes whose overlay actually rendered have a pose. A scene that was not drawn
            // this frame contributes no text but is still restored below.
            for (TextPass pass : frame.rendered) {
                graphics.method_51452();
                graphics.method_51448().method_22903();
                try {
                    graphics.method_51448().method_23760().method_23761().set(pass.pose);
                    for (TextWindowElement text : pass.texts) {
                        // Depth testing and writing are set again for every window rather than
                        // once, so state left by one window does not carry into the next.
                        RenderSystem.enableDepthTest();
                        RenderSystem.depthMask(true);
                        text.render(pass.scene, frame.ui, graphics, pass.partialTicks);
                        graphics.method_51452();
                    }
                } finally {
                    graphics.method_51448().method_22909();
                }
            }
        } finally {
            // Cleanup runs even if a text throws, so the overlays never outlive this frame.
            cancelPending();
        }
    }

    public static void cancelPending() {
        Frame frame = pending;
        if (frame == null) {
            return;
        }
        pending = null;
        // Remove the transient overlays and show the hidden text windows again.
        for (TextPass pass : frame.passes) {
            pass.scene.getElements().remove(pass);
            pass.texts.forEach(text -> text.setVisible(true));
        }
    }

    private static final class Frame {
        private final PonderUI ui;
        private final List<TextPass> passes = new ArrayList<>();
        /**
         * Passes that rendered for this frame's screen, in the order of their first render; always
         * a subset of passes.
         */
        private final List<TextPass> rendered = new ArrayList<>();

        private Frame(PonderUI ui) {
            this.ui = ui;
        }
    }

    private static final class TextPass extends PonderElementBase implements PonderOverlayElement {
        private final Frame frame;
        private final PonderScene scene;
        private final List<TextWindowElement> texts;
        private Matrix4f pose;
        private float partialTicks;

        private TextPass(Frame frame, PonderScene scene, List<TextWindowElement> texts) {
            this.frame = frame;
            this.scene = scene;
            this.texts = texts;
        }

        @Override
        public void render(PonderScene scene, PonderUI screen, class_332 graphics, float partialTicks) {
            if (screen != frame.ui) {
                return;
            }
            // A null pose marks the first render, so a pass is listed once even if the scene
            // renders it several times, while pose and partial ticks keep the latest values.
            if (pose == null) {
                frame.rendered.add(this);
            }
            pose = new Matrix4f(graphics.method_51448().method_23760().method_23761());
            this.partialTicks = partialTicks;
        }
    }
}
