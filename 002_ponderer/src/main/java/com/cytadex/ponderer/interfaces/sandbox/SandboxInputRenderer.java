/*
 * Draws a screen into an offscreen target sized to the window, then puts the caller's GL and
 * RenderSystem state back exactly as it found it. render saves framebuffer bindings, viewport,
 * scissor, depth, blend and cull flags, blend factors, matrices, shader colour and shader. It then
 * switches to the target, draws, and restores everything in nested finally blocks. It must run on
 * the render thread. The target is created lazily and reused across calls, and close discards it
 * while keeping the framebuffer bindings in place at that moment.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_1041;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_6367;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

/**
 * Renders a sandbox screen into an offscreen framebuffer.
 *
 * <p>The GL bindings and {@link RenderSystem} state in effect before the draw are captured and
 * restored afterwards, so the caller's rendering is left untouched.
 */
final class SandboxInputRenderer implements AutoCloseable {

    /**
     * One buffer source, built over a class_287 of 256, serves every render call; each call's
     * class_332 draws through it.
     */
    private final class_4597.class_4598 buffers =
            class_4597.method_22991(new class_287(256));
    /**
     * Null until the first render and again after close; render builds a new one when needed.
     */
    @Nullable
    private class_6367 target;

    void render(class_310 mc, class_437 screen, double mouseX, double mouseY) {
        RenderSystem.assertOnRenderThread();
        // The same flush runs again in the finally block after the screen has drawn, so it
        // brackets the sandbox draw on both sides.
        mc.method_22940().method_23000().method_22993();
        // Draw and read bindings are saved separately because they can differ; both are rebound in
        // the inner finally.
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
        int depthFunction = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int blendSourceRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int blendDestRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int blendSourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int blendDestAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        // Copied so later changes to the returned objects cannot alter the values restored at the
        // end.
        Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4f textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
        class_8251 vertexSorting = RenderSystem.getVertexSorting();
        float[] shaderColor = RenderSystem.getShaderColor().clone();
        class_5944 shader = RenderSystem.getShader();
        class_4587 modelView = RenderSystem.getModelViewStack();
        // Pushed here and popped in the inner finally, which every exit from the try reaches, so
        // the stack depth is unchanged afterwards.
        modelView.method_22903();
        class_332 graphics = new class_332(mc, buffers);
        try {
            class_1041 window = mc.method_22683();
            // Clamped to at least 1 so a window reporting a zero size still yields a valid target.
            int width = Math.max(1, window.method_4489());
            int height = Math.max(1, window.method_4506());
            // Created on first use and otherwise resized only when its stored size differs, e.g.
            // 1280x720 after a 1920x1080 window.
            if (target == null) {
                target = new class_6367(width, height, true, class_310.field_1703);
            } else if (target.field_1482 != width || target.field_1481 != height) {
                target.method_1234(width, height, class_310.field_1703);
            }
            // Turned off so the caller's clip box cannot cut into the sandbox draw; the saved box
            // is reapplied in the finally.
            RenderSystem.disableScissor();
            target.method_1230(class_310.field_1703);
            target.method_1235(true);
            // Projection in scaled units: a 1920x1080 window at factor 2 gives 960x540. Top is 0,
            // so y grows downward, and depth spans 1000 to 21000.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                    0, (float) (width / window.method_4495()), (float) (height / window.method_4495()),
                    0, 1000, 21_000), class_8251.field_43361);
            modelView.method_34426();
            // Moves the model-view to z -11000, the middle of the 1000..21000 depth range.
            modelView.method_46416(0.0f, 0.0f, -11000.0f);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.resetTextureMatrix();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            // Mouse coordinates are truncated toward zero by the casts, and the partial tick is
            // passed as 0.
            screen.method_25394(graphics, (int) mouseX, (int) mouseY, 0f);
        } finally {
            try {
                // The inner try lets state restoration run even if flushing the drawn geometry
                // throws.
                graphics.method_51452();
                mc.method_22940().method_23000().method_22993();
            } finally {
                GlStateManager._glBindFramebuffer(
                        GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
                GlStateManager._glBindFramebuffer(
                        GL30.GL_READ_FRAMEBUFFER, readFbo);
                RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
                // The box is restored through enableScissor and then switched off again if it was
                // off, so both the box and the flag match the saved values.
                RenderSystem.enableScissor(
                        scissor[0], scissor[1], scissor[2], scissor[3]);
                if (!scissorEnabled) RenderSystem.disableScissor();
                if (depthEnabled) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
                if (blendEnabled) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
                if (cullEnabled) RenderSystem.enableCull(); else RenderSystem.disableCull();
                RenderSystem.depthMask(depthMask);
                RenderSystem.depthFunc(depthFunction);
                RenderSystem.blendFuncSeparate(
                        blendSourceRgb, blendDestRgb, blendSourceAlpha, blendDestAlpha);
                RenderSystem.setProjectionMatrix(projection, vertexSorting);
                RenderSystem.setTextureMatrix(textureMatrix);
                modelView.method_22909();
                RenderSystem.applyModelViewMatrix();
                RenderSystem.setShaderColor(
                        shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
                // The shader is restored through a supplier that returns the captured instance.
                RenderSystem.setShader(() -> shader);
            }
        }
    }

    @Override
    public void close() {
        // No-op when nothing was created or close already ran.
        if (target == null) return;
        // Saved and rebound in the finally so close leaves the bindings as found; the target is
        // nulled even if method_1238 throws, so a later render builds a new one.
        int drawFbo = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFbo = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            target.method_1238();
        } finally {
            target = null;
            GlStateManager._glBindFramebuffer(
                    GL30.GL_DRAW_FRAMEBUFFER, drawFbo);
            GlStateManager._glBindFramebuffer(
                    GL30.GL_READ_FRAMEBUFFER, readFbo);
        }
    }
}
