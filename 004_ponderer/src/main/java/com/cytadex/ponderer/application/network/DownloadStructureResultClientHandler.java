package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.AbstractStructureStepEditorScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.sync.protocol.DownloadStructureResultPayload;

import net.minecraft.network.chat.Component;

/**
 * Passes a structure download result to the waiting structure step editor,
 * or shows it as client feedback when no editor takes it.
 */
public final class DownloadStructureResultClientHandler {
    private DownloadStructureResultClientHandler() {}

    public static void handle(DownloadStructureResultPayload payload) {
        // The translation key gets the source and target ids as its two arguments.
        String message = Component.translatable(payload.message(),
                payload.sourceId(), payload.targetId()).getString();
        // A true result means an editor took the result, so no separate feedback is shown.
        if (AbstractStructureStepEditorScreen.onDownloadResult(
                payload.sourceId(), payload.success(), message)) return;
        // Fallback when no structure editor is the response screen or its pending download does
        // not match.
        ClientFeedback.result(Component.literal(message),
                payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
    }
}
