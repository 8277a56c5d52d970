/*
 * Relays a server's structure-download result to both structure screens and to the feedback
 * channel. handle resolves the payload's message as a translation key with the source and target
 * ids as arguments. It flattens the result to plain text once, then passes that same string to
 * each screen's onDownloadResult and shows it at success or error level.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.ShowExtraStructureScreen;
import com.cytadex.ponderer.application.ui.ShowStructureScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.sync.protocol.DownloadStructureResultPayload;

import net.minecraft.network.chat.Component;

/**
 * Client-side handler for structure download result from server.
 */
public final class DownloadStructureResultClientHandler {

    private DownloadStructureResultClientHandler() {}

    public static void handle(DownloadStructureResultPayload payload) {
        // getString resolves the translation on the client; a key with no translation shows as the
        // key itself.
        String message = Component.translatable(payload.message(), payload.sourceId(), payload.targetId()).getString();
        ShowStructureScreen.onDownloadResult(payload.sourceId(), payload.targetId(), payload.success(), message);
        ShowExtraStructureScreen.onDownloadResult(payload.sourceId(), payload.targetId(), payload.success(), message);
        ClientFeedback.result(
                Component.literal(message),
                payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
    }
}
