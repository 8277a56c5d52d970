// Stand-in for catnip's SuperByteBuffer: a cached, transformable block of vertex data (drawing is a no-op).
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class SuperByteBuffer {
    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
    }
}
