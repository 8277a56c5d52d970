/*
 * Client-side partner of the request dispatch: routes the inner payload of a feedback response to
 * the client handler for its type. Types are tested in a fixed order with pattern-matching
 * instanceof, and the first match handles the payload. Most targets are handlers in this package,
 * while sync responses go to RemotePullClient. Plain FeedbackMessagePayload messages also pass
 * through this chain.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import com.cytadex.ponderer.sync.client.RemotePullClient;
import com.cytadex.ponderer.sync.protocol.DownloadStructureResultPayload;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadResponsePayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FeedbackResponseDispatch {
    private FeedbackResponseDispatch() {
    }

    /**
     * Handlers reached from here work out their target screen themselves, through
     * ClientFeedback.responseScreen or the client's current screen.
     */
    public static void handleResponse(CustomPacketPayload payload) {
        if (payload instanceof RemoteCatalogResponsePayload catalogResponse) {
            RemoteCatalogResponseClientHandler.handle(catalogResponse);
        } else if (payload instanceof RemoteHistoryResponsePayload historyResponse) {
            RemoteHistoryResponseClientHandler.handle(historyResponse);
        } else if (payload instanceof SyncResponsePayload syncResponse) {
            // Sync responses go to the pull client in the sync package instead of a handler in
            // this package.
            RemotePullClient.handle(syncResponse);
        } else if (payload instanceof DownloadStructureResultPayload downloadResult) {
            DownloadStructureResultClientHandler.handle(downloadResult);
        } else if (payload instanceof UploadResponsePayload uploadResponse) {
            UploadResponseClientHandler.handle(uploadResponse);
        } else if (payload instanceof PermissionListResponsePayload permissionListResponse) {
            PermissionListResponseClientHandler.handle(permissionListResponse);
        } else if (payload instanceof BlueprintConfigResponsePayload blueprintConfigResponse) {
            BlueprintConfigResponseClientHandler.handle(blueprintConfigResponse);
        } else if (payload instanceof ProjectorFeatureConfigResponsePayload projectorConfigResponse) {
            ProjectorFeatureConfigResponseClientHandler.handle(projectorConfigResponse);
        } else if (payload instanceof RemoteActionResponsePayload actionResponse) {
            RemoteActionResponseClientHandler.handle(actionResponse);
        } else if (payload instanceof FeedbackMessagePayload message) {
            // A plain message goes either to world interaction feedback in red or to the result
            // channel at its own level, depending on its interaction flag.
            FeedbackMessageHandler.handle(message);
        } else {
            // Any payload matching none of the ten types above, including null, throws, so each
            // new response type needs a branch here.
            throw new IllegalArgumentException("Unsupported feedback response");
        }
    }
}
