// Stand-in for the game's RenderSystem: GL calls are no-ops; the state the code reads back (matrices, shader, colour, render thread) is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

public final class RenderSystem {
    @Nullable
    private static Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static Matrix4f textureMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static final Matrix4fStack MODEL_VIEW_STACK = new Matrix4fStack(16);
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final Object[] SHADER_TEXTURES = new Object[12];
    private static final Vector3f[] shaderLightDirections = {new Vector3f(), new Vector3f()};
    @Nullable
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        // When initRenderThread has never been called, this stub reports every thread as the
        // render thread, so assertOnRenderThread never throws; the game's RenderSystem compares
        // the current thread with the recorded one.
        return renderThread == null || Thread.currentThread() == renderThread;
    }

    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(int src, int dst) {
    }

    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthFunc(int func) {
    }

    public static void depthMask(boolean mask) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableScissor(int x, int y, int width, int height) {
    }

    public static void disableScissor() {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() {
        return SHADER_COLOR;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    @Nullable
    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int textureId) {
        if (unit >= 0 && unit < SHADER_TEXTURES.length) {
            SHADER_TEXTURES[unit] = textureId;
        }
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        if (unit >= 0 && unit < SHADER_TEXTURES.length) {
            // The ResourceLocation itself is stored in the slot here, while the game's
            // RenderSystem looks the location up in the texture manager and stores that texture's
            // id.
            SHADER_TEXTURES[unit] = texture;
        }
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setTextureMatrix(Matrix4f matrix) {
        textureMatrix = new Matrix4f(matrix);
    }

    public static void resetTextureMatrix() {
        textureMatrix.identity();
    }

    public static Matrix4f getTextureMatrix() {
        return textureMatrix;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW_STACK;
    }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK);
    }

    public static Matrix4f getModelViewMatrix() {
        return MODEL_VIEW_MATRIX;
    }

    public static void setShaderLights(Vector3f light0, Vector3f light1) {
        shaderLightDirections[0] = light0;
        shaderLightDirections[1] = light1;
    }

    /** Level lighting turns the two light directions by the current model-view matrix. */
    public static void setupLevelDiffuseLighting(Vector3f light0, Vector3f light1) {
        setShaderLights(MODEL_VIEW_MATRIX.transformDirection(new Vector3f(light0)),
                MODEL_VIEW_MATRIX.transformDirection(new Vector3f(light1)));
    }
}
