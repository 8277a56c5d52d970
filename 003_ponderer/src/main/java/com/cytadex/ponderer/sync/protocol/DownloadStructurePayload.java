/*
 * One-field payload registered under ponderer:download_structure; its codec writes and reads
 * sourceId as a single UTF string.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to download the structure with the given id from the server. */
public record DownloadStructurePayload(String sourceId) implements CustomPacketPayload {
    public static final Type<DownloadStructurePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "download_structure"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DownloadStructurePayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeUtf(payload.sourceId()),
                    buf -> new DownloadStructurePayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
