/*
 * Answers a client's blueprint config request by sending that player a response with the current
 * maximum size. The request carries no data, so the reply depends only on the stored config, which
 * is loaded from its file or defaulted on the first call.
 */
package com.cytadex.ponderer.features.blueprint.network;

import com.cytadex.ponderer.features.blueprint.BlueprintConfig;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/** Answers with the blueprint feature's server config. */
public final class BlueprintConfigRequestHandler {
    private BlueprintConfigRequestHandler() {
    }

    public static void handle(BlueprintConfigRequestPayload payload, ServerPlayer player) {
        PondererServices.NETWORK.sendToPlayer(player, new BlueprintConfigResponsePayload(BlueprintConfig.get().maxSize()));
    }
}
