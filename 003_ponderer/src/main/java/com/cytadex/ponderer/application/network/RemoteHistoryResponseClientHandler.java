/*
 * Hands a remote history response to the remote browser screen when it is the registered response
 * screen, and drops it otherwise. It does not check that the screen is the one currently open.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;

import net.minecraft.client.Minecraft;

public final class RemoteHistoryResponseClientHandler {
    private RemoteHistoryResponseClientHandler() {
    }

    public static void handle(RemoteHistoryResponsePayload payload) {
        Minecraft.getInstance();
        if (ClientFeedback.responseScreen() instanceof RemoteBrowserScreen screen) {
            screen.receiveHistory(payload);
        }
    }
}
