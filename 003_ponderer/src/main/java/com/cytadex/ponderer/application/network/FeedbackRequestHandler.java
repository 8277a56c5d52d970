/*
 * Unwraps a feedback request on the server and runs the dispatch of its inner payload inside
 * ServerFeedback.handle, keyed by the request id and the sending player.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.feedback.protocol.FeedbackRequestPayload;

import net.minecraft.server.level.ServerPlayer;

public final class FeedbackRequestHandler {
    private FeedbackRequestHandler() {
    }

    public static void handle(FeedbackRequestPayload request, ServerPlayer player) {
        ServerFeedback.handle(request.requestId(), player, () -> FeedbackRequestDispatch.handleRequest(request.payload(), player));
    }
}
