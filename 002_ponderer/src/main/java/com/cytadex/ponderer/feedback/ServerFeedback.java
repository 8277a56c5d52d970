/*
 * Server side of request feedback. handle runs an action inside a per-thread context naming the
 * request id and player. During that action, response-class packets for that same player are
 * wrapped as partial responses tagged with the id. When the action ends, even by exception, a
 * final empty response with complete set to true is sent and any outer context is restored.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.network.FeedbackMessagePayload;
import com.cytadex.ponderer.network.FeedbackPackets;
import com.cytadex.ponderer.network.FeedbackResponsePayload;
import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.platform.PondererServices;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ServerFeedback {

    private ServerFeedback() {
    }

    public static void send(class_3222 player, class_2561 message, FeedbackLevel level) {
        PondererServices.NETWORK.sendToPlayer(player, new FeedbackMessagePayload(message, level));
    }

    private static final ThreadLocal<Context> context = new ThreadLocal<>();

    public static void handle(UUID id, class_3222 player, Runnable action) {
        var previous = context.get();
        context.set(new Context(id, player));
        try {
            action.run();
        } finally {
            context.remove();
            PondererServices.NETWORK.sendToPlayer(player, new FeedbackResponsePayload(id, null, true));
            if (previous != null) context.set(previous);
        }
    }

    public static CustomPacketPayload response(class_3222 player, CustomPacketPayload payload) {
        var current = context.get();
        // Packets for other players, non-response packets and calls outside handle are returned
        // unchanged.
        if (current == null || current.player != player || !FeedbackPackets.isResponse(payload)) {
            return payload;
        }
        return new FeedbackResponsePayload(current.requestId, payload, false);
    }

    private record Context(UUID requestId, class_3222 player) {
    }
}
