/*
 * Request for a structure preview: a requestId that the reply echoes back, and a structure id,
 * where an empty id asks for the catalog instead. Its constants also bound the response payload
 * and prefix the response status keys.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StructurePreviewRequestPayload(long requestId, String structureId)
        implements CustomPacketPayload {
    /**
     * 768 * 1024 = 786,432 bytes, the largest template the handler sends and the response decoder
     * accepts.
     */
    public static final int MAX_TEMPLATE_BYTES = 768 * 1024;
    /**
     * Upper bound on catalog entries, applied by the handler when listing and by the response
     * decoder when reading.
     */
    public static final int MAX_STRUCTURES = 16_384;
    public static final String STATUS_PREFIX = "ponderer.ui.structure_list.preview.";
    public static final Type<StructurePreviewRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "structure_preview_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StructurePreviewRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeLong(payload.requestId());
                // Ids over 256 characters fail on both write and read.
                buf.writeUtf(payload.structureId(), 256);
            }, buf -> new StructurePreviewRequestPayload(buf.readLong(), buf.readUtf(256)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
