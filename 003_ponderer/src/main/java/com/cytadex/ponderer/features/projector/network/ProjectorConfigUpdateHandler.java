/*
 * Handles a client's scene choice for a projector on the server. It checks the block entity and
 * the player's reach, trims the key and checks it against the loaded scenes, then stores it. Every
 * path answers the player with a success or failure payload.
 */
package com.cytadex.ponderer.features.projector.network;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;
import com.cytadex.ponderer.features.projector.protocol.ProjectorConfigUpdatePayload;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Sets a projector's scene for a player who can reach it; a scene key no loaded scene has is refused. */
public final class ProjectorConfigUpdateHandler {
    private ProjectorConfigUpdateHandler() {
    }

    public static void handle(ProjectorConfigUpdatePayload payload, ServerPlayer player) {
        // A missing block entity, some other block, or a player the container judges out of reach
        // all get the same out-of-reach reply.
        if (!(player.level().getBlockEntity(payload.pos()) instanceof ProjectorBlockEntity projector)
                || !projector.stillValid(player)) {
            PondererServices.NETWORK.sendToPlayer(player, new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.projector.out_of_reach")));
            return;
        }
        String key = payload.sceneKey().trim();
        // A key that is blank after trimming (e.g. "  " becomes "") skips the scene check, is
        // stored as empty and is reported as cleared.
        if (!key.isEmpty() && RuntimeAccess.scenes().stream().noneMatch(scene -> key.equals(scene.sceneKey()))) {
            PondererServices.NETWORK.sendToPlayer(player, new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.cmd.scene_not_found", key)));
            return;
        }
        projector.setSceneKey(key);
        PondererServices.NETWORK.sendToPlayer(player, new RemoteActionResponsePayload(true, key.isEmpty()
                ? Component.translatable("ponderer.projector.scene_cleared")
                : Component.translatable("ponderer.projector.scene_set", key)));
    }
}
