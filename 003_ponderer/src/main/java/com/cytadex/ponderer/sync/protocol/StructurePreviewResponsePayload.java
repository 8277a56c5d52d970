/*
 * Reply to a structure preview request, holding a catalog of structure ids, a raw template file,
 * or a status key naming a failure, along with the echoed requestId and structureId. encode and
 * decode fix the wire order: request id, structure id, catalog count and entries, template bytes,
 * status key.
 */
package com.cytadex.ponderer.sync.protocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StructurePreviewResponsePayload(long requestId, String structureId, List<String> structures,
                                              byte[] template,
                                              String statusKey)
        implements CustomPacketPayload {
    public static final Type<StructurePreviewResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "structure_preview_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StructurePreviewResponsePayload> CODEC =
            StreamCodec.of(StructurePreviewResponsePayload::encode, StructurePreviewResponsePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, StructurePreviewResponsePayload payload) {
        buf.writeLong(payload.requestId());
        buf.writeUtf(payload.structureId(), 256);
        buf.writeVarInt(payload.structures().size());
        // Each catalog id is limited to 256 characters; a longer id makes encoding fail.
        for (String id : payload.structures()) buf.writeUtf(id, 256);
        buf.writeByteArray(payload.template());
        buf.writeUtf(payload.statusKey(), 256);
    }

    private static StructurePreviewResponsePayload decode(RegistryFriendlyByteBuf buf) {
        long requestId = buf.readLong();
        String structureId = buf.readUtf(256);
        int count = buf.readVarInt();
        // The count comes from the wire and is checked before the list is allocated, so a count of
        // 20,000 is rejected before any entry is read.
        if (count < 0 || count > StructurePreviewRequestPayload.MAX_STRUCTURES)
            throw new IllegalArgumentException("Invalid structure catalog size");
        List<String> structures = new ArrayList<>(count);
        for (int i = 0; i < count; i++) structures.add(buf.readUtf(256));
        // The catalog is made immutable, and the template is read with the MAX_TEMPLATE_BYTES cap,
        // so a larger array fails decoding. Java evaluates these arguments left to right, which
        // keeps the template-before-status wire order.
        return new StructurePreviewResponsePayload(requestId, structureId, List.copyOf(structures),
                buf.readByteArray(StructurePreviewRequestPayload.MAX_TEMPLATE_BYTES), buf.readUtf(256));
    }
}
