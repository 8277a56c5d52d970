/*
 * Draws a screen into a reusable off-screen target sized to the window and returns that target.
 * Before drawing it saves the framebuffer bindings, viewport, scissor, depth, blend and cull
 * state, blend functions, projection and texture matrices, shader color and shader, then restores
 * them all in nested finally blocks, even when drawing throws. The vertex buffers and the target
 * are created on first use, reused by later calls and released by close. renderPanel and
 * connectedPixels take the path that skips the backdrop gradient, and connectedPixels passes the
 * result to PanelPixelSelection.bounds. Every call must run on the render thread.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_6367;
import net.minecraft.class_8251;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

final class SandboxInputRenderer implements AutoCloseable {
    /**
     * Backing storage for buffers; the two are created together on the first render and cleared
     * together by close, so a null buffers field means both must be rebuilt.
     */
    @Nullable
    private class_9799 bufferBuilder;
    @Nullable
    private class_4597.class_4598 buffers;
    /**
     * Owned by this object and returned by every render call, so a caller must not use it after
     * close and must expect its contents to be overwritten by the next render.
     */
    @Nullable
    private class_6367 target;

    /**
     * Uses partialTicks 0 and an empty overlay, and discards the returned target.
     */
    void render(class_310 mc, class_437 screen, double mouseX, double mouseY) {
        render(mc, screen, mouseX, mouseY, 0f, graphics -> {});
    }

    class_6367 render(class_310 mc, class_437 screen, double mouseX, double mouseY,
                      float partialTicks, Consumer<class_332> renderOverlay) {
        return render(mc, screen, mouseX, mouseY, partialTicks, renderOverlay, false);
    }

    /**
     * Renders the given screen instance into a window-sized off-screen target, leaving
     * out the fullscreen backdrop gradient behind it.
     */
    class_6367 renderPanel(class_310 mc, class_437 screen, double mouseX, double mouseY,
                           float partialTicks, Consumer<class_332> renderOverlay) {
        return render(mc, screen, mouseX, mouseY, partialTicks, renderOverlay, true);
    }

    /**
     * Mouse coordinates of -1 lie outside the panel, so no pixel inside it is given a cursor
     * position; the GUI scale lets bounds relate GUI coordinates to target pixels, and the result
     * may be null.
     */
    @Nullable
    int[] connectedPixels(class_310 mc, class_437 screen, int[] seed, int x, int y) {
        class_6367 framebuffer = render(mc, screen, -1, -1, 0f, graphics -> {}, true);
        return PanelPixelSelection.bounds(framebuffer, mc.method_22683().method_4495(),
                seed, x, y);
    }

    /**
     * Everything the body changes is captured first, so the finally chain can put back exactly
     * what the caller had.
     */
    private class_6367 render(class_310 mc, class_437 screen, double mouseX, double mouseY,
                              float partialTicks, Consumer<class_332> renderOverlay,
                              boolean omitBackdrop) {
        RenderSystem.assertOnRenderThread();
        // Created once with an initial capacity of 256 and reused by later calls until close.
        if (buffers == null) {
            bufferBuilder = new class_9799(256);
            buffers = class_4597.method_22991(bufferBuilder);
        }

        mc.method_22940().method_23000().method_22993();
        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int[] viewport = new int[4];
        int[] scissor = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissor);
        boolean scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        Matrix4f projectionMatrix = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4f textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
        class_8251 vertexSorting = RenderSystem.getVertexSorting();
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        class_5944 shader = RenderSystem.getShader();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in the finally block, so the translation set below never reaches
        // the caller's model-view stack.
        modelView.pushMatrix();

        // When the backdrop is omitted, only the fullscreen
        // -1072689136 -> -804253680 gradient is skipped; every other gradient is
        // forwarded, so widgets and chrome are untouched.
        final class_437 panel = screen;
        // The anonymous subclass skips a gradient only when all six arguments match, including a
        // rectangle spanning (0,0) to the screen's two size fields; the same colors drawn over any
        // smaller rectangle are still drawn.
        class_332 graphics = omitBackdrop
            ? new class_332(mc, buffers) {
                @Override
                public void method_25296(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
                    if (x1 == 0 && y1 == 0 && x2 == panel.field_22789 && y2 == panel.field_22790
                        && colorFrom == -1072689136 && colorTo == -804253680) {
                        return;
                    }
                    super.method_25296(x1, y1, x2, y2, colorFrom, colorTo);
                }
            }
            : new class_332(mc, buffers);
        try {
            class_1041 window = mc.method_22683();
            // Clamped to at least 1, so a window reporting a zero dimension still gets a 1-pixel
            // target.
            int panelWidth = Math.max(1, window.method_4489());
            int panelHeight = Math.max(1, window.method_4506());
            if (target == null) {
                target = new class_6367(panelWidth, panelHeight, true, class_310.field_1703);
                // The four zeros are applied only when the target is created; resizing keeps the
                // existing target and does not repeat them.
                target.method_1236(0.0f, 0.0f, 0.0f, 0.0f);
            } else if (target.field_1482 != panelWidth || target.field_1481 != panelHeight) {
                target.method_1234(panelWidth, panelHeight, class_310.field_1703);
            }
            // Keeps the caller's scissor box from clipping the panel; the saved box and enable
            // flag are restored afterwards.
            RenderSystem.disableScissor();
            // Render into the off-screen target instead of the window.
            target.method_1230(class_310.field_1703);
            target.method_1235(true);
            // Project in GUI pixels so the screen lands where it would on the real window.
            double guiScale = window.method_4495();
            // Example: a 1920x1080 window at GUI scale 2 gives a 960x540 projection, so GUI point
            // (960,540) reaches the bottom-right pixel; top is 0, so y grows downward.
            RenderSystem.setProjectionMatrix(
                new Matrix4f().setOrtho(0.0f, (float) (panelWidth / guiScale),
                    (float) (panelHeight / guiScale), 0.0f, 1000.0f, 21000.0f),
                class_8251.field_43361
            );
            // translation replaces the top matrix rather than multiplying it, and -11000 puts z=0
            // GUI geometry between the near plane (1000) and far plane (21000).
            modelView.translation(0.0f, 0.0f, -11000.0f);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.resetTextureMatrix();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            // Resetting color, blend and depth makes each render independent of whatever state the
            // caller left.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            screen.method_25394(graphics, (int) mouseX, (int) mouseY, partialTicks);
            // Shares the screen's graphics object, so the overlay is drawn over the screen and
            // flushed with it.
            renderOverlay.accept(graphics);
        } finally {
            try {
                // Flushed while the target is still bound, so queued geometry reaches the target
                // rather than the restored framebuffer.
                graphics.method_51452();
                mc.method_22940().method_23000().method_22993();
            } finally {
                // Nested in its own finally, so the caller's state is restored even if the flush
                // above throws.
                GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
                GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
                RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
                // The saved box is always re-applied, then disabled again when the test was off,
                // so both the box and the flag come back.
                RenderSystem.enableScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
                if (!scissorEnabled) {
                    RenderSystem.disableScissor();
                }
                if (depthEnabled) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                if (blendEnabled) {
                    RenderSystem.enableBlend();
                } else {
                    RenderSystem.disableBlend();
                }
                if (cullEnabled) {
                    RenderSystem.enableCull();
                } else {
                    RenderSystem.disableCull();
                }
                RenderSystem.depthMask(depthMask);
                RenderSystem.depthFunc(depthFunc);
                RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
                RenderSystem.setProjectionMatrix(projectionMatrix, vertexSorting);
                RenderSystem.setTextureMatrix(textureMatrix);
                modelView.popMatrix();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setShaderColor(
                    shaderColor[0],
                    shaderColor[1],
                    shaderColor[2],
                    shaderColor[3]
                );
                // Wrapped in a supplier that returns the shader captured before drawing.
                RenderSystem.setShader(() -> shader);
            }
        }
        return target;
    }

    @Override
    public void close() {
        if (bufferBuilder != null) {
            bufferBuilder.close();
            bufferBuilder = null;
            buffers = null;
        }
        if (target == null) {
            return;
        }
        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            target.method_1238();
        } finally {
            target = null;
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFbo);
        }
    }
}
