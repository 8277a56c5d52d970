/*
 * Moves the visible text windows of each Ponder scene out of the normal scene render and draws
 * them after the screen, on top. beforeRender acts only on enhanced PonderUI screens that show a
 * text list panel with visible entries: it hides each scene's visible TextWindowElements and adds
 * a TextPass overlay element that records the pose and partial tick when its scene renders.
 * afterRender replays those texts with the recorded poses, then cancelPending removes the passes
 * and makes the texts visible again. The single static pending frame is shared state, so
 * beforeRender and afterRender must pair up around one render of the same screen; a later
 * beforeRender or any failure undoes a frame left behind.
 */
package com.cytadex.ponderer.runtime.viewer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.runtime.mixin.PonderUIAccessor;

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
 * Hides the visible scene text windows while the scenes render and draws them
 * afterwards, on top, using the pose captured in each scene's overlay pass.
 */
public final class PonderSceneTextLayer {
    /**
     * Frame built by beforeRender and cleared by cancelPending; null outside that span.
     */
    private static Frame pending;

    private PonderSceneTextLayer() {
    }

    public static void beforeRender(class_437 screen) {
        if (!PonderUiFeaturesAccess.enhanced(screen))
            return;
        // Undoes any frame left from an earlier render before any other check, even for screens
        // that are not PonderUI.
        cancelPending();
        if (!(screen instanceof PonderUI ui))
            return;
        boolean panelShown = screen.method_25396().stream()
                .anyMatch(child -> child instanceof PonderTextListWidget panel && panel.hasVisibleEntries());
        if (!panelShown)
            return;

        Frame frame = new Frame(ui);
        pending = frame;
        try {
            // Scenes with no visible text windows get no pass.
            for (PonderScene scene : ((PonderUIAccessor) ui).ponderer$getScenes()) {
                List<TextWindowElement> texts = new ArrayList<>();
                scene.forEach(TextWindowElement.class, text -> {
                    if (text.isVisible())
                        texts.add(text);
                });
                if (texts.isEmpty())
                    continue;

                TextPass pass = new TextPass(frame, scene, texts);
                frame.passes.add(pass);
                // Texts are hidden only after their pass is in frame.passes, so cancelPending can
                // always make them visible again.
                texts.forEach(text -> text.setVisible(false));
                scene.addElement(pass);
            }
        } catch (RuntimeException | Error e) {
            cancelPending();
            throw e;
        }
    }

    public static void afterRender(class_437 screen, class_332 graphics) {
        Frame frame = pending;
        // For another screen it returns without clearing, so the frame stays pending until the
        // next beforeRender or cancelPending.
        if (frame == null || frame.ui != screen)
            return;
        try {
            // Only passes whose overlay actually rendered have a pose; the rest are skipped here
            // but still restored by cancelPending.
            for (TextPass pass : frame.rendered) {
                graphics.method_51452();
                graphics.method_51448().method_22903();
                try {
                    // Replaces the current pose matrix with the one captured during the scene's
                    // overlay pass, so text lands where it would have drawn in the scene.
                    graphics.method_51448().method_23760().method_23761().set(pass.pose);
                    for (TextWindowElement text : pass.texts) {
                        // Depth test and depth writes are switched on again before each text
                        // window.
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
            // Always clears the frame, even if drawing a text throws.
            cancelPending();
        }
    }

    public static void cancelPending() {
        // Clears the field before restoring, then removes each pass from its scene and makes its
        // texts visible again.
        Frame frame = pending;
        if (frame == null)
            return;
        pending = null;
        for (TextPass pass : frame.passes) {
            pass.scene.getElements().remove(pass);
            pass.texts.forEach(text -> text.setVisible(true));
        }
    }

    /**
     * passes holds every element added to a scene; rendered holds those whose overlay ran, in the
     * order they ran.
     */
    private static final class Frame {
        private final PonderUI ui;
        private final List<TextPass> passes = new ArrayList<>();
        private final List<TextPass> rendered = new ArrayList<>();

        private Frame(PonderUI ui) {
            this.ui = ui;
        }
    }

    /**
     * Overlay element that draws nothing; it only records where and when its scene's texts would
     * have been drawn.
     */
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
            // Ignores renders of any screen other than the one the frame was built for.
            if (screen != frame.ui)
                return;
            // Register once; later calls only update the captured pose.
            if (pose == null)
                frame.rendered.add(this);
            // Copied because the pose stack's matrix keeps changing after this call returns.
            pose = new Matrix4f(graphics.method_51448().method_23760().method_23761());
            this.partialTicks = partialTicks;
        }
    }
}
