/*
 * Envelope that answers a request id with an optional inner payload and a complete flag. On the
 * wire it writes the UUID, the complete flag, a presence flag, and then the inner payload only if
 * present. The decoder reads complete before the presence flag to match this order.
 * ServerFeedback's final message uses a null payload with complete set.
 */
package com.cytadex.ponderer.feedback.protocol;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FeedbackResponsePayload(UUID requestId, @Nullable CustomPacketPayload payload, boolean complete)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FeedbackResponsePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "feedback_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FeedbackResponsePayload> CODEC = StreamCodec.of(
            (buf, response) -> {
                buf.writeUUID(response.requestId());
                buf.writeBoolean(response.complete());
                buf.writeBoolean(response.payload() != null);
                // Only a present payload is written, so the final marker needs no registry entry.
                if (response.payload() != null) FeedbackPackets.encodeResponse(buf, response.payload());
            },
            buf -> {
                UUID id = buf.readUUID();
                boolean complete = buf.readBoolean();
                return new FeedbackResponsePayload(
                        id, buf.readBoolean() ? FeedbackPackets.decodeResponse(buf) : null, complete);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
