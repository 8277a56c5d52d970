/*
 * Builds one PermissionListResponsePayload from the current server state. It holds the caller's
 * message key, subject and error flag, the allowed list from UploadPermissions, every online
 * player's name, and whether this player may manage permissions. PermissionUpdateRequestHandler
 * answers through it, so each reply carries a full fresh snapshot.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;

import net.minecraft.server.level.ServerPlayer;

/** Sends the player the server's upload permissions, with a message (a translation key and its subject). */
public final class PermissionListResponseHandler {
    private PermissionListResponseHandler() {
    }

    /**
     * Online names are collected at send time, in the server's player-list order.
     */
    public static void sendSnapshot(ServerPlayer player, String messageKey, String messageSubject, boolean error) {
        PondererServices.NETWORK.sendToPlayer(player, new PermissionListResponsePayload(messageKey, messageSubject,
                error, UploadPermissions.allowed(player.server),
                player.server.getPlayerList().getPlayers().stream().map(online -> online.getGameProfile().getName())
                        .toList(),
                UploadPermissions.canManage(player)));
    }
}
