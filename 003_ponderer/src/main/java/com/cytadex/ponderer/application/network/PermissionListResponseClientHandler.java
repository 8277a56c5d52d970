/*
 * Delivers a permission-list snapshot to the permission management screen when that screen is the
 * registered response screen. Otherwise it falls back to showing the payload's message, if there
 * is one, as a result.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.PermissionManagementScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class PermissionListResponseClientHandler {
    private PermissionListResponseClientHandler() {
    }

    public static void handle(PermissionListResponsePayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (ClientFeedback.responseScreen() instanceof PermissionManagementScreen screen) {
            screen.receiveSnapshot(payload);
            // When the screen takes the snapshot, the fallback message below is skipped.
            return;
        }
        // The fallback needs a non-blank message key and a local player; without them the response
        // is dropped silently.
        if (payload.messageKey() != null && !payload.messageKey().isBlank() && client.player != null) {
            // A null or blank subject uses the key alone, otherwise the subject fills the key's
            // argument. The error flag picks ERROR over SUCCESS.
            String text = payload.messageSubject() == null || payload.messageSubject().isBlank()
                    ? UIText.of(payload.messageKey())
                    : UIText.of(payload.messageKey(), payload.messageSubject());
            ClientFeedback.result(Component.literal(text), payload.error() ? FeedbackLevel.ERROR : FeedbackLevel.SUCCESS);
        }
    }
}
