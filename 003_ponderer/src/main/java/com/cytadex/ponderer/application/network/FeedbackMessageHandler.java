package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;

import net.minecraft.ChatFormatting;

/**
 * Client-side handler for server-initiated feedback messages.
 */
public final class FeedbackMessageHandler {
    private FeedbackMessageHandler() {
    }

    /** Renders a server-initiated feedback message to the channel it was targeted at. */
    public static void handle(FeedbackMessagePayload payload) {
        // Interaction messages go to world feedback and are always tinted red. Styling a copy
        // leaves the payload's component as it was.
        if (payload.interaction()) {
            WorldFeedback.interaction(payload.message().copy().withStyle(ChatFormatting.RED));
        } else {
            // Other messages keep their own style and use the level the server sent.
            ClientFeedback.result(payload.message(), payload.level());
        }
    }
}
