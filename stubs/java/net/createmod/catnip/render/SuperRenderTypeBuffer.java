// Stand-in for catnip's SuperRenderTypeBuffer: the buffer source Ponder draws scenes into (drawing is a no-op here).
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class SuperRenderTypeBuffer implements MultiBufferSource {
    private static final SuperRenderTypeBuffer INSTANCE = new SuperRenderTypeBuffer();

    private final MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(256));

    public static SuperRenderTypeBuffer getInstance() {
        return INSTANCE;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        return buffers.getBuffer(renderType);
    }
}
