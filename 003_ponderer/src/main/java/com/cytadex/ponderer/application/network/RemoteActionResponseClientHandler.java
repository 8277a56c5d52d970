/*
 * Shows a remote action result as success or error feedback first. It then forwards the payload to
 * the remote browser or projector config screen only when that screen is both the registered
 * response screen and the one currently open.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;

import net.minecraft.client.Minecraft;

public final class RemoteActionResponseClientHandler {
    private RemoteActionResponseClientHandler() {
    }

    public static void handle(RemoteActionResponsePayload payload) {
        Minecraft client = Minecraft.getInstance();
        ClientFeedback.result(payload.message(), payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
        // Checking client.screen means a registered screen that is no longer open gets nothing,
        // though the feedback above is still shown.
        if (ClientFeedback.responseScreen() instanceof RemoteBrowserScreen screen && client.screen == screen) {
            screen.receiveAction(payload);
        } else if (ClientFeedback.responseScreen() instanceof ProjectorConfigScreen projectorScreen
                && client.screen == projectorScreen) {
            projectorScreen.receiveRemoteAction(payload);
        }
    }
}
