package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.BlueprintPromptScreen;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;

import net.minecraft.client.Minecraft;

/** Hands the server's blueprint config to the blueprint prompt on display; with none it is dropped. */
public final class BlueprintConfigResponseClientHandler {
    private BlueprintConfigResponseClientHandler() {
    }

    public static void handle(BlueprintConfigResponsePayload payload) {
        if (Minecraft.getInstance().screen instanceof BlueprintPromptScreen screen) {
            screen.receiveConfig(payload);
        }
    }
}
