/*
 * Carries either a catalog (the structures list filled, the template empty) or one preview
 * (template bytes, or a status key on failure) back to the client in a single packet. encode and
 * decode must keep the same field order: requestId, structureId, a count-prefixed id list, the
 * template bytes, then the status key. On the client, handle passes the payload to the open
 * StructureListScreen and drops it otherwise.
 */
package com.cytadex.ponderer.network;

import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;
import com.cytadex.ponderer.ui.StructureListScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Single-packet catalog or preview response.
 */
public record StructurePreviewResponsePayload(long requestId, String structureId, List<String> structures,
                                              byte[] template, String statusKey) implements CustomPacketPayload {
    public static final Type<StructurePreviewResponsePayload> TYPE = new Type<>(
        new class_2960("ponderer", "structure_preview_response"));
    public static final StreamCodec<class_2540, StructurePreviewResponsePayload> CODEC =
        StreamCodec.of(StructurePreviewResponsePayload::encode, StructurePreviewResponsePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(class_2540 buf, StructurePreviewResponsePayload msg) {
        buf.writeLong(msg.requestId());
        buf.method_10788(msg.structureId(), 256);
        buf.method_10804(msg.structures().size());
        for (String id : msg.structures()) {
            buf.method_10788(id, 256);
        }
        buf.method_10813(msg.template());
        buf.method_10788(msg.statusKey(), 256);
    }

    private static StructurePreviewResponsePayload decode(class_2540 buf) {
        long requestId = buf.readLong();
        String structureId = buf.method_10800(256);
        int structureCount = buf.method_10816();
        // The count is checked before the list is sized, so a negative or oversized value fails
        // before any allocation, using the request's MAX_STRUCTURES limit.
        if (structureCount < 0 || structureCount > StructurePreviewRequestPayload.MAX_STRUCTURES) {
            throw new IllegalArgumentException("Invalid structure catalog size");
        }
        List<String> structures = new ArrayList<>(structureCount);
        for (int i = 0; i < structureCount; i++) {
            structures.add(buf.method_10800(256));
        }
        // Arguments are evaluated left to right, so the template bytes are read before the status
        // key, as encode wrote them; the template read is capped at MAX_TEMPLATE_BYTES, matching
        // the server's limit.
        return new StructurePreviewResponsePayload(requestId, structureId, List.copyOf(structures),
            buf.method_10803(StructurePreviewRequestPayload.MAX_TEMPLATE_BYTES), buf.method_10800(256));
    }

    public static void handle(StructurePreviewResponsePayload payload) {
        if (class_310.method_1551().field_1755 instanceof StructureListScreen screen) {
            screen.acceptPreviewResponse(payload);
        }
    }
}
