/*
 * Handles a client's request to delete one scene file from the server's storage. It checks upload
 * permission, resolves the scene's path through SyncRequestHandler, deletes the file and, only on
 * success, announces the deletion through AutoRemoteSyncService. Every outcome, a refusal
 * included, is answered with one RemoteActionResponsePayload whose message names the scene by its
 * display key.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteDeleteRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.server.AutoRemoteSyncService;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Deletes a scene from the server's storage; its history stays, so a rollback can bring it back. */
public final class RemoteDeleteRequestHandler {
    private RemoteDeleteRequestHandler() {
    }

    public static void handle(RemoteDeleteRequestPayload payload, ServerPlayer player) {
        // The display key is worked out before the permission check because every reply, refusals
        // included, names the scene with it; the pack is normalized first, so a blank pack counts
        // as no pack.
        String display = WorkspaceAccess.get().scenes().displaySceneKey(payload.sceneId(),
                SyncRequestHandler.pack(payload.pack()));
        PondererServices.NETWORK.sendToPlayer(player, delete(payload, player, display));
    }

    private static RemoteActionResponsePayload delete(RemoteDeleteRequestPayload payload, ServerPlayer player,
            String display) {
        // Without upload permission nothing on disk is touched.
        if (!UploadPermissions.canUpload(player)) {
            return new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.no_permission", display));
        }
        Path file = SyncRequestHandler.serverSceneFile(player.server, payload.sceneId(), payload.pack());
        try {
            // A null path means the id is not a valid resource location, and deleteIfExists
            // returning false means there was no file; both report not_found rather than failed.
            if (file == null || !Files.deleteIfExists(file)) {
                return new RemoteActionResponsePayload(false,
                        Component.translatable("ponderer.ui.remote_browser.not_found", display));
            }
        } catch (IOException e) {
            return new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.failed", display));
        }
        // Reached only after the file is gone; the single DeleteEntry carries the payload's raw
        // pack, and the scene and structure lists are empty.
        AutoRemoteSyncService.changed(null, List.of(), List.of(),
                List.of(new SyncResponsePayload.DeleteEntry(payload.sceneId(), payload.pack())));
        return new RemoteActionResponsePayload(true, Component.translatable("ponderer.ui.remote_browser.deleted", display));
    }
}
