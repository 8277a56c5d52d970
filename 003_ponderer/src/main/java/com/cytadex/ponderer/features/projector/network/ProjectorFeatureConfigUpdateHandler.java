/*
 * Switches projectors on or off server-wide. A player who fails the upload-manage check gets an
 * error message and nothing changes. Otherwise the flag is written to the config file and cached,
 * then sent back to the player.
 */
package com.cytadex.ponderer.features.projector.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.features.projector.ProjectorFeatureConfig;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stores the projector feature's server config as an operator sent it and answers with it. */
public final class ProjectorFeatureConfigUpdateHandler {
    private ProjectorFeatureConfigUpdateHandler() {
    }

    public static void handle(ProjectorFeatureConfigUpdatePayload payload, ServerPlayer player) {
        if (!UploadPermissions.canManage(player)) {
            ServerFeedback.send(player, Component.translatable("ponderer.ui.projector.no_permission"), FeedbackLevel.ERROR);
            return;
        }
        ProjectorFeatureConfig.set(new ProjectorFeatureConfig(payload.enabled()));
        // The reply reads back through get(), which now returns the config just set, so the client
        // sees the stored value rather than its own request.
        PondererServices.NETWORK.sendToPlayer(player, new ProjectorFeatureConfigResponsePayload(ProjectorFeatureConfig.get().enabled()));
    }
}
