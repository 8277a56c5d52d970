/*
 * Reply payload for a structure download, registered under ponderer:download_structure_result.
 * encode and decode must handle the four fields in the same order (source id, target id, success
 * flag, message) because the buffer carries no field names.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply to a structure download; message is a translation key taking both ids. */
public record DownloadStructureResultPayload(String sourceId, String targetId, boolean success, String message)
        implements CustomPacketPayload {
    public static final Type<DownloadStructureResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "download_structure_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DownloadStructureResultPayload> CODEC =
            StreamCodec.of(DownloadStructureResultPayload::encode, DownloadStructureResultPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, DownloadStructureResultPayload payload) {
        buf.writeUtf(payload.sourceId());
        buf.writeUtf(payload.targetId());
        buf.writeBoolean(payload.success());
        buf.writeUtf(payload.message());
    }

    private static DownloadStructureResultPayload decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates these arguments left to right, so the reads happen in the same order
        // encode wrote the fields.
        return new DownloadStructureResultPayload(buf.readUtf(), buf.readUtf(), buf.readBoolean(), buf.readUtf());
    }
}
