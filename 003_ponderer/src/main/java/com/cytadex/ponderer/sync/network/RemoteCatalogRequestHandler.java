/*
 * Lists every scene the workspace reports for the server and hashes each file with SyncMeta's
 * SHA-256, so the hashes can be compared with hashes made the same way elsewhere. Each scene's
 * stored versions are counted through RemoteHistoryRequestHandler. The reply also says whether
 * this player may upload.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** Answers with the scenes the server holds, each with its hash and number of kept versions. */
public final class RemoteCatalogRequestHandler {
    private RemoteCatalogRequestHandler() {
    }

    public static void handle(RemoteCatalogRequestPayload payload, ServerPlayer player) {
        List<RemoteCatalogResponsePayload.Entry> scenes = new ArrayList<>();
        for (WorkspaceResults.SyncFileRef ref : WorkspaceAccess.get().scenes().collectServerScriptRefs(player.server)) {
            // A ref whose file no longer exists gets an empty hash, as does one that cannot be
            // read. It is still listed, not dropped.
            String hash = Files.exists(ref.file()) ? SyncMeta.hashLocalFile(ref.file()) : "";
            // The version count is the size of the list that
            // RemoteHistoryRequestHandler.versionFiles returns for the same id and pack.
            scenes.add(new RemoteCatalogResponsePayload.Entry(ref.id(), SyncRequestHandler.blank(ref.pack()), hash,
                    RemoteHistoryRequestHandler.versionFiles(player.server, ref.id(), ref.pack()).size()));
        }
        PondererServices.NETWORK.sendToPlayer(player,
                new RemoteCatalogResponsePayload(scenes, UploadPermissions.canUpload(player)));
    }
}
