/*
 * Routes the inner payload of a server-bound feedback request to the handler for its concrete
 * type. handleRequest tests the payload against each request type in turn with pattern-matching
 * instanceof. It calls the matching handler's static handle with the sending player, and the first
 * match ends the chain. FeedbackRequestHandler calls it inside ServerFeedback.handle, so any
 * exception thrown here, including the one for unknown types, propagates out into that wrapper.
 */
package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.features.blueprint.network.BlueprintConfigRequestHandler;
import com.cytadex.ponderer.features.blueprint.network.BlueprintConfigUpdateHandler;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.features.projector.network.ProjectorConfigUpdateHandler;
import com.cytadex.ponderer.features.projector.network.ProjectorFeatureConfigRequestHandler;
import com.cytadex.ponderer.features.projector.network.ProjectorFeatureConfigUpdateHandler;
import com.cytadex.ponderer.features.projector.protocol.ProjectorConfigUpdatePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.sync.network.DownloadStructureHandler;
import com.cytadex.ponderer.sync.network.PermissionListRequestHandler;
import com.cytadex.ponderer.sync.network.PermissionUpdateRequestHandler;
import com.cytadex.ponderer.sync.network.RemoteCatalogRequestHandler;
import com.cytadex.ponderer.sync.network.RemoteDeleteRequestHandler;
import com.cytadex.ponderer.sync.network.RemoteHistoryRequestHandler;
import com.cytadex.ponderer.sync.network.RemotePullRequestHandler;
import com.cytadex.ponderer.sync.network.RemoteRollbackRequestHandler;
import com.cytadex.ponderer.sync.network.SyncRequestHandler;
import com.cytadex.ponderer.sync.network.UploadSceneHandler;
import com.cytadex.ponderer.sync.protocol.DownloadStructurePayload;
import com.cytadex.ponderer.sync.protocol.PermissionListRequestPayload;
import com.cytadex.ponderer.sync.protocol.PermissionUpdateRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteDeleteRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemotePullRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteRollbackRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncRequestPayload;
import com.cytadex.ponderer.sync.protocol.UploadScenePayload;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no state; its only job is the type-to-handler routing below.
 */
public final class FeedbackRequestDispatch {
    private FeedbackRequestDispatch() {
    }

    /**
     * payload is the inner payload unwrapped from a FeedbackRequestPayload. player is the sender
     * and is passed unchanged to whichever handler matches.
     */
    public static void handleRequest(CustomPacketPayload payload, ServerPlayer player) {
        // Catalog, history, scene upload, sync and structure download requests all go to handlers
        // in the sync network package.
        if (payload instanceof RemoteCatalogRequestPayload catalogRequest) {
            RemoteCatalogRequestHandler.handle(catalogRequest, player);
        } else if (payload instanceof RemoteHistoryRequestPayload historyRequest) {
            RemoteHistoryRequestHandler.handle(historyRequest, player);
        } else if (payload instanceof UploadScenePayload uploadScene) {
            UploadSceneHandler.handle(uploadScene, player);
        } else if (payload instanceof SyncRequestPayload syncRequest) {
            SyncRequestHandler.handle(syncRequest, player);
        } else if (payload instanceof DownloadStructurePayload downloadStructure) {
            DownloadStructureHandler.handle(downloadStructure, player);
        } else if (payload instanceof PermissionListRequestPayload permissionListRequest) {
            PermissionListRequestHandler.handle(permissionListRequest, player);
        } else if (payload instanceof PermissionUpdateRequestPayload permissionUpdateRequest) {
            PermissionUpdateRequestHandler.handle(permissionUpdateRequest, player);
        } else if (payload instanceof BlueprintConfigRequestPayload blueprintConfigRequest) {
            BlueprintConfigRequestHandler.handle(blueprintConfigRequest, player);
        } else if (payload instanceof BlueprintConfigUpdatePayload blueprintConfigUpdate) {
            BlueprintConfigUpdateHandler.handle(blueprintConfigUpdate, player);
        } else if (payload instanceof ProjectorFeatureConfigRequestPayload projectorConfigRequest) {
            ProjectorFeatureConfigRequestHandler.handle(projectorConfigRequest, player);
        } else if (payload instanceof ProjectorFeatureConfigUpdatePayload projectorConfigUpdate) {
            ProjectorFeatureConfigUpdateHandler.handle(projectorConfigUpdate, player);
        } else if (payload instanceof RemotePullRequestPayload remotePullRequest) {
            RemotePullRequestHandler.handle(remotePullRequest, player);
        } else if (payload instanceof RemoteDeleteRequestPayload remoteDeleteRequest) {
            RemoteDeleteRequestHandler.handle(remoteDeleteRequest, player);
        } else if (payload instanceof RemoteRollbackRequestPayload remoteRollbackRequest) {
            RemoteRollbackRequestHandler.handle(remoteRollbackRequest, player);
        } else if (payload instanceof ProjectorConfigUpdatePayload projectorUpdate) {
            ProjectorConfigUpdateHandler.handle(projectorUpdate, player);
        } else {
            // A payload matching none of the fifteen types above, or a null payload, throws. A new
            // request payload type therefore needs a branch here, or it fails at runtime.
            throw new IllegalArgumentException("Unsupported feedback request");
        }
    }
}
