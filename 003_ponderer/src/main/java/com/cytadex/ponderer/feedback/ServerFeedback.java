/*
 * Server side of request feedback. handle runs a packet action with the request id and player
 * stored in a thread-local context. While that context is set, response turns registered response
 * payloads for the same player into non-final envelopes. After the action, handle always sends a
 * final envelope with no payload, even if the action throws, and then restores any outer context.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackPackets;
import com.cytadex.ponderer.feedback.protocol.FeedbackResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerFeedback {

    private record Context(UUID requestId, ServerPlayer player) {
    }

    private static final ThreadLocal<Context> context = new ThreadLocal<>();

    private ServerFeedback() {
    }

    public static void handle(UUID id, ServerPlayer player, Runnable action) {
        Context previous = context.get();
        context.set(new Context(id, player));
        try {
            action.run();
        } finally {
            context.remove();
            PondererServices.NETWORK.sendToPlayer(player, new FeedbackResponsePayload(id, null, true));
            // The context is removed before the final send, so nested handling restores the outer
            // context only afterwards.
            if (previous != null) context.set(previous);
        }
    }

    public static CustomPacketPayload response(ServerPlayer player, CustomPacketPayload payload) {
        Context current = context.get();
        // The player is compared by identity; a payload for another player or of an unregistered
        // type is returned unchanged.
        if (current == null || current.player() != player || !FeedbackPackets.isResponse(payload)) return payload;
        return new FeedbackResponsePayload(current.requestId(), payload, false);
    }

    public static void send(ServerPlayer player, Component message, FeedbackLevel level) {
        PondererServices.NETWORK.sendToPlayer(player, new FeedbackMessagePayload(message, level));
    }
}
