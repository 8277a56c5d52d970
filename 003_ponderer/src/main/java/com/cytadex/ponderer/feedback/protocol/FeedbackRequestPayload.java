/*
 * Envelope that pairs a client-chosen UUID with an inner request payload. The codec writes the
 * UUID first, then has FeedbackPackets write the inner payload by its registry index. The decoder
 * reads the two parts in the same order.
 */
package com.cytadex.ponderer.feedback.protocol;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FeedbackRequestPayload(UUID requestId, CustomPacketPayload payload) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FeedbackRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "feedback_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FeedbackRequestPayload> CODEC = StreamCodec.of(
            (buf, request) -> {
                buf.writeUUID(request.requestId());
                FeedbackPackets.encodeRequest(buf, request.payload());
            },
            buf -> new FeedbackRequestPayload(buf.readUUID(), FeedbackPackets.decodeRequest(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
