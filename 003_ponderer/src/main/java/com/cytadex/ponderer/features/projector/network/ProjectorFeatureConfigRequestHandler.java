package com.cytadex.ponderer.features.projector.network;

import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/**
 * Answers with the feature's server config. The config payloads carry no settings yet, so there is
 * nothing to read or change; the projector feature's own work fills this in.
 */
public final class ProjectorFeatureConfigRequestHandler {
    private ProjectorFeatureConfigRequestHandler() {
    }

    public static void handle(ProjectorFeatureConfigRequestPayload payload, ServerPlayer player) {
        PondererServices.NETWORK.sendToPlayer(player, new ProjectorFeatureConfigResponsePayload());
    }
}
