/*
 * Passes a structure preview response to the structure list screen only when it is Minecraft's
 * currently open screen, not ClientFeedback's response screen; otherwise the response is dropped.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.StructureListScreen;
import com.cytadex.ponderer.sync.protocol.StructurePreviewResponsePayload;

import net.minecraft.client.Minecraft;

public final class StructurePreviewResponseClientHandler {
    private StructurePreviewResponseClientHandler() {
    }

    public static void handle(StructurePreviewResponsePayload payload) {
        if (Minecraft.getInstance().screen instanceof StructureListScreen screen) {
            screen.acceptPreviewResponse(payload);
        }
    }
}
