// Stand-in for the game's MultiBufferSource: hands out a vertex consumer per render type; the immediate source's batches are simply dropped on endBatch.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        private final Map<RenderType, BufferBuilder> startedBuilders = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder sharedBuffer) {
            this.sharedBuffer = sharedBuffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return startedBuilders.computeIfAbsent(renderType,
                    type -> new BufferBuilder(sharedBuffer, type.mode(), type.format()));
        }

        /**
         * Ends every started batch here, whereas the game's endLastBatch ends only the last shared
         * one.
         */
        public void endLastBatch() {
            endBatch();
        }

        public void endBatch() {
            for (BufferBuilder builder : startedBuilders.values()) {
                // Meshes are built and closed without being drawn, unlike the game's endBatch,
                // which draws them.
                var mesh = builder.build();
                if (mesh != null) {
                    mesh.close();
                }
            }
            startedBuilders.clear();
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = startedBuilders.remove(renderType);
            if (builder != null) {
                var mesh = builder.build();
                if (mesh != null) {
                    mesh.close();
                }
            }
        }
    }
}
