// Stand-in for catnip's AABBOutline: a box drawn as a wireframe around its bounds; drawing is a no-op here.
package net.createmod.catnip.outliner;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AABBOutline {
    private final OutlineParams params = new OutlineParams();
    private AABB bounds;

    public AABBOutline(AABB bounds) {
        this.bounds = bounds;
    }

    public OutlineParams getParams() {
        return params;
    }

    public AABB getBounds() {
        return bounds;
    }

    public void setBounds(AABB bounds) {
        this.bounds = bounds;
    }

    /**
     * Draws nothing in this stub, unlike catnip's AABBOutline, which renders the edges of the
     * bounds into the buffer.
     */
    public void render(PoseStack ms, SuperRenderTypeBuffer buffer, Vec3 camera, float partialTicks) {
    }

    public static class OutlineParams {
        private float lineWidth = 1 / 32f;
        private int color = 0xFFFFFF;
        private boolean lineNormals = true;

        public OutlineParams lineWidth(float width) {
            lineWidth = width;
            return this;
        }

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams disableLineNormals() {
            lineNormals = false;
            return this;
        }
    }
}
