package com.cytadex.ponderer.features.blueprint.network;

import com.cytadex.ponderer.features.blueprint.BlueprintConfig;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/** Stores the blueprint feature's server config as sent and answers with it. */
public final class BlueprintConfigUpdateHandler {
    private BlueprintConfigUpdateHandler() {
    }

    public static void handle(BlueprintConfigUpdatePayload payload, ServerPlayer player) {
        BlueprintConfig.set(new BlueprintConfig(payload.maxSize()));
        PondererServices.NETWORK.sendToPlayer(player, new BlueprintConfigResponsePayload(BlueprintConfig.get().maxSize()));
    }
}
