package com.cytadex.ponderer.features.projector.network;

import com.cytadex.ponderer.features.projector.ProjectorFeatureConfig;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/** Stores the projector feature's server config as sent and answers with it. */
public final class ProjectorFeatureConfigUpdateHandler {
    private ProjectorFeatureConfigUpdateHandler() {
    }

    public static void handle(ProjectorFeatureConfigUpdatePayload payload, ServerPlayer player) {
        ProjectorFeatureConfig.set(new ProjectorFeatureConfig(payload.enabled()));
        PondererServices.NETWORK.sendToPlayer(player, new ProjectorFeatureConfigResponsePayload(ProjectorFeatureConfig.get().enabled()));
    }
}
