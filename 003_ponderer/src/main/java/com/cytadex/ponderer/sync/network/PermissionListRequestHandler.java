/*
 * Answers a permission list request by having PermissionListResponseHandler.sendSnapshot send the
 * requesting player a snapshot, called with two empty strings and false; a request without a
 * player is dropped.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.sync.protocol.PermissionListRequestPayload;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class PermissionListRequestHandler {
    private PermissionListRequestHandler() {
    }

    public static void handle(PermissionListRequestPayload payload, @Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        PermissionListResponseHandler.sendSnapshot(player, "", "", false);
    }
}
