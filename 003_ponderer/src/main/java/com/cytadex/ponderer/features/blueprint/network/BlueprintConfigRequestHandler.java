package com.cytadex.ponderer.features.blueprint.network;

import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/**
 * Answers with the feature's server config. The config payloads carry no settings yet, so there is
 * nothing to read or change; the blueprint feature's own work fills this in.
 */
public final class BlueprintConfigRequestHandler {
    private BlueprintConfigRequestHandler() {
    }

    public static void handle(BlueprintConfigRequestPayload payload, ServerPlayer player) {
        PondererServices.NETWORK.sendToPlayer(player, new BlueprintConfigResponsePayload());
    }
}
