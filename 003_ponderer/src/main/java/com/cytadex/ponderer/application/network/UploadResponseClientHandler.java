/*
 * Runs on the client when the server answers an upload. A status starting with "ok:" counts as
 * accepted. In that case the pending update for the scene's scripts meta key is cleared and the
 * stored hash is recomputed from the local scene file. The hash sent after the prefix is stored
 * only if reading the file throws. The same prefix test then picks the feedback message, and an
 * open remote browser screen is refreshed.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.sync.client.PendingRemoteUpdates;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.protocol.UploadResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Applies the server's upload response: records the new sync hash and clears the pending marker
 * when the upload was accepted, then reports the outcome and refreshes the remote browser.
 */
public final class UploadResponseClientHandler {

    private UploadResponseClientHandler() {}

    public static void handle(UploadResponsePayload payload) {
        if (payload.status() != null && payload.status().startsWith("ok:")) {
            // substring(3) drops the three-character "ok:" prefix, so "ok:abc" yields "abc".
            String newHash = payload.status().substring(3);
            String metaKey = SyncMeta.metaKey("scripts", payload.sceneId(), payload.pack());
            PendingRemoteUpdates.resolved(metaKey);
            Path localFile = WorkspaceAccess.get().scenes().findLocalSceneFile(payload.sceneId(), payload.pack());
            // With no local file, nothing is recorded and only the pending marker is cleared.
            if (localFile != null && Files.exists(localFile)) {
                try {
                    byte[] bytes = Files.readAllBytes(localFile);
                    SyncMeta.recordHash(metaKey, bytes);
                } catch (Exception ignored) {
                    // If reading or hashing fails, the server-supplied hash is written straight
                    // into the loaded meta map, which is then saved.
                    Map<String, String> meta = SyncMeta.load();
                    meta.put(metaKey, newHash);
                    SyncMeta.save(meta);
                }
            }
        }

        String display = WorkspaceAccess.get().scenes().displaySceneKey(payload.sceneId(), payload.pack());
        boolean success = payload.status() != null && payload.status().startsWith("ok:");
        String key = success ? "ponderer.cmd.push.upload_ok"
                : switch (payload.status() == null ? "" : payload.status()) {
                    case "conflict" -> "ponderer.cmd.push.conflict";
                    case "denied" -> "ponderer.cmd.push.no_permission";
                    default -> "ponderer.cmd.push.upload_failed";
                };
        ClientFeedback.result(Component.translatable(key, display),
                success ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);

        // The refresh runs only when the screen registered for responses is a remote browser that
        // is still the one shown.
        if (ClientFeedback.responseScreen() instanceof RemoteBrowserScreen screen
                && Minecraft.getInstance().screen == screen) {
            screen.refreshAfterUpload(success);
        }
    }
}
