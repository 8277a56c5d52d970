/*
 * Restores a kept version on request. After the permission check it finds the history file whose
 * number matches the request and stores its text as the scene's current server copy. It then
 * records that text again in the history under the requesting player's name and announces the new
 * content through AutoRemoteSyncService. Each outcome goes back as one
 * RemoteActionResponsePayload.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteRollbackRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.server.AutoRemoteSyncService;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stores a kept version of a scene as its current one on the server; that becomes its newest version. */
public final class RemoteRollbackRequestHandler {
    private RemoteRollbackRequestHandler() {
    }

    public static void handle(RemoteRollbackRequestPayload payload, ServerPlayer player) {
        String display = WorkspaceAccess.get().scenes().displaySceneKey(payload.sceneId(),
                SyncRequestHandler.pack(payload.pack()));
        PondererServices.NETWORK.sendToPlayer(player, rollback(payload, player, display));
    }

    private static RemoteActionResponsePayload rollback(RemoteRollbackRequestPayload payload, ServerPlayer player,
            String display) {
        if (!UploadPermissions.canUpload(player)) {
            return new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.no_permission", display));
        }
        // The lookup uses the parsed version number, not the position in the list, so a request
        // for version 3 finds 0003_x.json even when lower numbers are missing.
        Path version = RemoteHistoryRequestHandler.versionFiles(player.server, payload.sceneId(), payload.pack())
                .stream().filter(file -> RemoteHistoryRequestHandler.version(file) == payload.version())
                .findFirst().orElse(null);
        if (version == null) {
            return new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.no_version", display, payload.version()));
        }
        String json;
        try {
            json = Files.readString(version, StandardCharsets.UTF_8);
            // A false return from saveToServer is turned into an IOException, so a refused save
            // and a read or write error share the failed reply.
            if (!WorkspaceAccess.get().scenes().saveToServer(player.server, payload.sceneId(),
                    SyncRequestHandler.pack(payload.pack()), json)) {
                throw new IOException("not stored");
            }
            // Recording comes after the save, so the history only grows once the server holds the
            // text. The restored text becomes the newest version unless it already is, in which
            // case record adds nothing.
            RemoteHistoryRequestHandler.record(player.server, payload.sceneId(),
                    SyncRequestHandler.pack(payload.pack()), json, player.getGameProfile().getName());
        } catch (IOException e) {
            return new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.failed", display));
        }
        // Runs only when both the save and the record succeeded; the entry carries the restored
        // text's bytes and the raw pack.
        AutoRemoteSyncService.changed(null, List.of(new SyncResponsePayload.FileEntry(payload.sceneId(),
                payload.pack(), json.getBytes(StandardCharsets.UTF_8))), List.of(), List.of());
        return new RemoteActionResponsePayload(true,
                Component.translatable("ponderer.ui.remote_browser.rolled_back", display, payload.version()));
    }
}
