/*
 * Runs two checks in order before a blueprint size change: the sender's manage permission, then
 * the value. Each failure sends the sender an error message and writes nothing. When both pass,
 * the config is written to its file, cached, and sent back to the sender as a response.
 */
package com.cytadex.ponderer.features.blueprint.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.features.blueprint.BlueprintConfig;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stores the blueprint feature's server config as an operator sent it (a size limit of at least 1) and answers with it. */
public final class BlueprintConfigUpdateHandler {
    private BlueprintConfigUpdateHandler() {
    }

    public static void handle(BlueprintConfigUpdatePayload payload, ServerPlayer player) {
        if (!UploadPermissions.canManage(player)) {
            ServerFeedback.send(player, Component.translatable("ponderer.ui.blueprint.no_permission"), FeedbackLevel.ERROR);
            return;
        }
        if (payload.maxSize() < 1) {
            ServerFeedback.send(player, Component.translatable("ponderer.ui.blueprint.invalid_max_size"), FeedbackLevel.ERROR);
            return;
        }
        BlueprintConfig.set(new BlueprintConfig(payload.maxSize()));
        // The reply reads the config back through get() rather than echoing the payload, so the
        // client sees the value now held by the server.
        PondererServices.NETWORK.sendToPlayer(player, new BlueprintConfigResponsePayload(BlueprintConfig.get().maxSize()));
    }
}
