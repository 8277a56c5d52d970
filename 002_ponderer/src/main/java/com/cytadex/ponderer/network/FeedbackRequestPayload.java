/*
 * Carries one request payload from the REQUESTS table together with a UUID identifying the
 * request. The codec writes the UUID first and then the index-prefixed envelope built by
 * FeedbackPackets, and reads them back in that order. Rather than dispatching directly, handle
 * gives ServerFeedback.handle the id, the player and a Runnable that calls
 * FeedbackPackets.handleRequest on the inner payload.
 */
package com.cytadex.ponderer.network;

import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public record FeedbackRequestPayload(UUID requestId, CustomPacketPayload payload) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FeedbackRequestPayload> TYPE = new CustomPacketPayload.Type<>(
            new class_2960("ponderer", "feedback_request"));
    public static final StreamCodec<class_2540, FeedbackRequestPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.method_10797(p.requestId());
                FeedbackPackets.encodeRequest(buf, p.payload());
            },
            buf -> new FeedbackRequestPayload(buf.method_10790(), FeedbackPackets.decodeRequest(buf)));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(FeedbackRequestPayload p, class_3222 player) {
        ServerFeedback.handle(p.requestId(), player, () -> FeedbackPackets.handleRequest(p.payload(), player));
    }
}
