/*
 * Runs three checks in order: the sender may manage permissions, the trimmed name has a player
 * name's shape, and the change was stored. It sends exactly one snapshot, whose key names the
 * check that stopped it or says whether access was granted or revoked.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.sync.protocol.PermissionUpdateRequestPayload;

import net.minecraft.server.level.ServerPlayer;

/** Lets an operator allow or forbid a player to upload; answers with the new snapshot. */
public final class PermissionUpdateRequestHandler {
    private PermissionUpdateRequestHandler() {
    }

    public static void handle(PermissionUpdateRequestPayload payload, ServerPlayer player) {
        // Trimming first means " Steve " is checked, stored and echoed as "Steve".
        String name = payload.playerName().trim();
        if (!UploadPermissions.canManage(player)) {
            PermissionListResponseHandler.sendSnapshot(player, "ponderer.ui.permissions.no_permission", "", true);
        } else if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            PermissionListResponseHandler.sendSnapshot(player, "ponderer.ui.permissions.invalid_name", name, true);
        } else if (!UploadPermissions.setAllowed(player.server, name, payload.allowed())) {
            PermissionListResponseHandler.sendSnapshot(player, "ponderer.ui.permissions.failed", name, true);
        } else {
            PermissionListResponseHandler.sendSnapshot(player, payload.allowed()
                    ? "ponderer.ui.permissions.granted" : "ponderer.ui.permissions.revoked", name, false);
        }
    }
}
