/*
 * Carries the server's answer to a scene upload as three strings: the scene's id and pack, so the
 * client can tell which upload is answered, and the status text.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply to a scene upload; status is "ok:" plus the new hash, or the failure reason. */
public record UploadResponsePayload(String sceneId, String pack, String status) implements CustomPacketPayload {
    public static final Type<UploadResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "upload_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UploadResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
                // The status is written with the default string length limit, and the decoder
                // reads the three strings back in exactly this order.
                buf.writeUtf(payload.status());
            }, buf -> new UploadResponsePayload(buf.readUtf(), buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
