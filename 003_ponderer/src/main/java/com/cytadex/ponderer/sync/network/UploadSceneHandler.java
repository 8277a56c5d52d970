/*
 * Serves a scene upload. upload checks permission and refuses to overwrite a server copy that
 * changed since the client's base. It then saves the structures and the scene, records the scene
 * in the history under the uploader's name, and announces the change. handle wraps the resulting
 * status string in the reply.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadScenePayload;
import com.cytadex.ponderer.sync.server.AutoRemoteSyncService;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Stores an uploaded scene and its structures on the server. The answer's status is "ok:" and the
 * stored hash, "denied" without permission, "conflict" when the server's copy changed since the
 * version the upload is based on, else "failed".
 */
public final class UploadSceneHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private UploadSceneHandler() {
    }

    public static void handle(UploadScenePayload payload, ServerPlayer player) {
        PondererServices.NETWORK.sendToPlayer(player,
                new UploadResponsePayload(payload.sceneId(), payload.pack(), upload(payload, player)));
    }

    private static String upload(UploadScenePayload payload, ServerPlayer player) {
        if (!UploadPermissions.canUpload(player)) return "denied";
        MinecraftServer server = player.server;
        String pack = SyncRequestHandler.pack(payload.pack());
        // The path is resolved here only to test for an existing copy; null means the id is not a
        // valid resource location.
        Path current = SyncRequestHandler.serverSceneFile(server, payload.sceneId(), pack);
        if (current == null) return "failed";
        byte[] bytes = payload.json().getBytes(StandardCharsets.UTF_8);
        // The reply returns this hash of exactly the bytes sent, after "ok:".
        String hash = SyncMeta.sha256(bytes);
        try {
            if (Files.exists(current)) {
                String serverHash = SyncMeta.sha256(Files.readAllBytes(current));
                // A server copy passes if its hash equals the upload's or the base the client
                // edited. For example, server hash B with upload A and base A gives conflict. A
                // scene not yet on the server never conflicts.
                if (!serverHash.equals(hash) && !serverHash.equals(payload.baseHash())) return "conflict";
            }
            var workspace = WorkspaceAccess.get();
            // Structures are stored before the scene. When one fails, the answer is failed and the
            // scene is not stored, but structures already stored in this loop stay.
            for (SyncResponsePayload.FileEntry structure : payload.structures()) {
                if (!workspace.structures().saveStructureToServer(server, structure.id(), pack, structure.bytes())) {
                    return "failed";
                }
            }
            if (!workspace.scenes().saveToServer(server, payload.sceneId(), pack, payload.json())) return "failed";
            // The history is written only after the scene itself was stored.
            RemoteHistoryRequestHandler.record(server, payload.sceneId(), pack, payload.json(),
                    player.getGameProfile().getName());
        } catch (IOException e) {
            LOGGER.warn("Cannot store the upload of {}", payload.sceneId(), e);
            return "failed";
        }
        // Unlike delete and rollback, this call passes the uploading player; the structure entries
        // are forwarded as received.
        AutoRemoteSyncService.changed(player,
                List.of(new SyncResponsePayload.FileEntry(payload.sceneId(), payload.pack(), bytes)),
                payload.structures(), List.of());
        return "ok:" + hash;
    }
}
