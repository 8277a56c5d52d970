/*
 * Answers a config request on the server with only the stored enabled flag. The setting is read
 * from the config file on first use and cached after that. No permission is checked, so any player
 * who asks gets an answer.
 */
package com.cytadex.ponderer.features.projector.network;

import com.cytadex.ponderer.features.projector.ProjectorFeatureConfig;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.server.level.ServerPlayer;

/** Answers with the projector feature's server config. */
public final class ProjectorFeatureConfigRequestHandler {
    private ProjectorFeatureConfigRequestHandler() {
    }

    public static void handle(ProjectorFeatureConfigRequestPayload payload, ServerPlayer player) {
        PondererServices.NETWORK.sendToPlayer(player, new ProjectorFeatureConfigResponsePayload(ProjectorFeatureConfig.get().enabled()));
    }
}
