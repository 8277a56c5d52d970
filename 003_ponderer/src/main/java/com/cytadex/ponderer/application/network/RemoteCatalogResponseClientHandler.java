/*
 * Hands a remote catalog response to the remote browser screen when it is the registered response
 * screen, and discards it otherwise. Unlike action responses, this does not check that the screen
 * is still open.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;

import net.minecraft.client.Minecraft;

public final class RemoteCatalogResponseClientHandler {
    private RemoteCatalogResponseClientHandler() {
    }

    public static void handle(RemoteCatalogResponsePayload payload) {
        Minecraft.getInstance();
        if (ClientFeedback.responseScreen() instanceof RemoteBrowserScreen screen) {
            screen.receiveCatalog(payload);
        }
    }
}
