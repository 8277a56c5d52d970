/*
 * Declares the payload types this product sends and receives, and hands both lists to
 * FeedbackPackets in one install call. The requests cover catalog, history, upload, sync,
 * download, permission listing and updates, blueprint and projector configuration, and pull,
 * delete and rollback actions. The responses carry the matching results, a generic action reply
 * and a feedback message. Both lists are immutable List.of values built when the class loads, so
 * adding a payload means adding its entry to the correct list here.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorConfigUpdatePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackPackets;
import com.cytadex.ponderer.sync.protocol.DownloadStructurePayload;
import com.cytadex.ponderer.sync.protocol.DownloadStructureResultPayload;
import com.cytadex.ponderer.sync.protocol.PermissionListRequestPayload;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;
import com.cytadex.ponderer.sync.protocol.PermissionUpdateRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteDeleteRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemotePullRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteRollbackRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadScenePayload;

import java.util.List;

/** Installs this product's request/response protocol. */
public final class ProductFeedbackProtocol {
    /**
     * Each entry pairs a payload's TYPE with its own CODEC. A payload is installed only if it is
     * listed, and it must go in the list matching its direction. The two lists do not pair one to
     * one: 15 requests against 10 responses. The pull, delete and rollback requests have no
     * response type of their own listed; RemoteActionResponsePayload is the generic action reply
     * here.
     */
    private static final List<FeedbackPackets.Entry<?>> REQUESTS = List.of(
            new FeedbackPackets.Entry<>(RemoteCatalogRequestPayload.TYPE,
                    RemoteCatalogRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(RemoteHistoryRequestPayload.TYPE,
                    RemoteHistoryRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(UploadScenePayload.TYPE,
                    UploadScenePayload.CODEC),
            new FeedbackPackets.Entry<>(SyncRequestPayload.TYPE,
                    SyncRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(DownloadStructurePayload.TYPE,
                    DownloadStructurePayload.CODEC),
            new FeedbackPackets.Entry<>(PermissionListRequestPayload.TYPE,
                    PermissionListRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(PermissionUpdateRequestPayload.TYPE,
                    PermissionUpdateRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(BlueprintConfigRequestPayload.TYPE,
                    BlueprintConfigRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(BlueprintConfigUpdatePayload.TYPE,
                    BlueprintConfigUpdatePayload.CODEC),
            new FeedbackPackets.Entry<>(ProjectorFeatureConfigRequestPayload.TYPE,
                    ProjectorFeatureConfigRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(ProjectorFeatureConfigUpdatePayload.TYPE,
                    ProjectorFeatureConfigUpdatePayload.CODEC),
            new FeedbackPackets.Entry<>(RemotePullRequestPayload.TYPE,
                    RemotePullRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(RemoteDeleteRequestPayload.TYPE,
                    RemoteDeleteRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(RemoteRollbackRequestPayload.TYPE,
                    RemoteRollbackRequestPayload.CODEC),
            new FeedbackPackets.Entry<>(ProjectorConfigUpdatePayload.TYPE,
                    ProjectorConfigUpdatePayload.CODEC));
    /**
     * This list has ten reply types. Eight are named after a listed request: catalog, history,
     * sync, download, upload, permission list, blueprint config and projector feature config.
     * FeedbackMessagePayload matches no request at all. The four update requests (permission,
     * blueprint config, projector feature config and projector config) also have no response named
     * after them, and this list does not show which reply, if any, they get.
     */
    private static final List<FeedbackPackets.Entry<?>> RESPONSES = List.of(
            new FeedbackPackets.Entry<>(RemoteCatalogResponsePayload.TYPE,
                    RemoteCatalogResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(RemoteHistoryResponsePayload.TYPE,
                    RemoteHistoryResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(SyncResponsePayload.TYPE,
                    SyncResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(DownloadStructureResultPayload.TYPE,
                    DownloadStructureResultPayload.CODEC),
            new FeedbackPackets.Entry<>(UploadResponsePayload.TYPE,
                    UploadResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(PermissionListResponsePayload.TYPE,
                    PermissionListResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(BlueprintConfigResponsePayload.TYPE,
                    BlueprintConfigResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(ProjectorFeatureConfigResponsePayload.TYPE,
                    ProjectorFeatureConfigResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(RemoteActionResponsePayload.TYPE,
                    RemoteActionResponsePayload.CODEC),
            new FeedbackPackets.Entry<>(FeedbackMessagePayload.TYPE,
                    FeedbackMessagePayload.CODEC));

    private ProductFeedbackProtocol() {
    }

    /**
     * Both lists are passed in a single call, so requests and responses are installed together.
     * Each call passes the same list instances.
     */
    public static void install() {
        FeedbackPackets.install(REQUESTS, RESPONSES);
    }
}
