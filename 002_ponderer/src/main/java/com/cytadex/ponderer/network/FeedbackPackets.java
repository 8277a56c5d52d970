/*
 * Wraps feedback requests and responses in an index-prefixed envelope and routes decoded payloads
 * to their handlers. Two ordered tables, REQUESTS and RESPONSES, pair each payload type with its
 * codec. Encoding finds the payload's type in a table, writes its position, then the codec's
 * bytes; decoding reads the position back to choose the codec. Requests and responses use separate
 * tables, so the same index means different payloads in each direction. Handling dispatches by
 * instanceof rather than through the tables, so a new payload needs both a table entry and a
 * handler branch.
 */
package com.cytadex.ponderer.network;

import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * Explicit registry for the feedback envelope. The position of an entry in its
 * table is the index written on the wire.
 */
public final class FeedbackPackets {

    /**
     * Pairs a payload type with the codec that writes and reads it; the tables hold entries with
     * their type parameter erased, hence the wildcard list and raw constructions.
     */
    private record Entry<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<class_2540, T> codec) {
        /**
         * The cast to T is unchecked at run time, so this relies on encode having matched
         * payload.type() against this entry's type before calling it.
         */
        @SuppressWarnings("unchecked")
        void encodePayload(class_2540 buf, CustomPacketPayload payload) {
            codec.encode(buf, (T) payload);
        }
    }

    /**
     * Both ends must use the same order: inserting, removing or reordering an entry shifts every
     * later index, so moving UploadScenePayload away from position 2 would make the receiver read
     * those bytes with another codec.
     */
    private static final List<Entry<?>> REQUESTS = List.of(
            new Entry(RemoteCatalogRequestPayload.TYPE, RemoteCatalogRequestPayload.CODEC),
            new Entry(RemoteHistoryRequestPayload.TYPE, RemoteHistoryRequestPayload.CODEC),
            new Entry(UploadScenePayload.TYPE, UploadScenePayload.CODEC),
            new Entry(SyncRequestPayload.TYPE, SyncRequestPayload.CODEC),
            new Entry(DownloadStructurePayload.TYPE, DownloadStructurePayload.CODEC),
            new Entry(PermissionListRequestPayload.TYPE, PermissionListRequestPayload.CODEC),
            new Entry(PermissionUpdateRequestPayload.TYPE, PermissionUpdateRequestPayload.CODEC),
            new Entry(BlueprintConfigRequestPayload.TYPE, BlueprintConfigRequestPayload.CODEC),
            new Entry(BlueprintConfigUpdatePayload.TYPE, BlueprintConfigUpdatePayload.CODEC),
            new Entry(ProjectorFeatureConfigRequestPayload.TYPE, ProjectorFeatureConfigRequestPayload.CODEC),
            new Entry(ProjectorFeatureConfigUpdatePayload.TYPE, ProjectorFeatureConfigUpdatePayload.CODEC),
            new Entry(RemotePullRequestPayload.TYPE, RemotePullRequestPayload.CODEC),
            new Entry(RemoteDeleteRequestPayload.TYPE, RemoteDeleteRequestPayload.CODEC),
            new Entry(RemoteRollbackRequestPayload.TYPE, RemoteRollbackRequestPayload.CODEC));

    /**
     * Has its own index space: index 0 here is RemoteCatalogResponsePayload while index 0 in
     * REQUESTS is RemoteCatalogRequestPayload, and UploadResponsePayload sits at 4 although
     * UploadScenePayload is at 2.
     */
    private static final List<Entry<?>> RESPONSES = List.of(
            new Entry(RemoteCatalogResponsePayload.TYPE, RemoteCatalogResponsePayload.CODEC),
            new Entry(RemoteHistoryResponsePayload.TYPE, RemoteHistoryResponsePayload.CODEC),
            new Entry(SyncResponsePayload.TYPE, SyncResponsePayload.CODEC),
            new Entry(DownloadStructureResultPayload.TYPE, DownloadStructureResultPayload.CODEC),
            new Entry(UploadResponsePayload.TYPE, UploadResponsePayload.CODEC),
            new Entry(PermissionListResponsePayload.TYPE, PermissionListResponsePayload.CODEC),
            new Entry(BlueprintConfigResponsePayload.TYPE, BlueprintConfigResponsePayload.CODEC),
            new Entry(ProjectorFeatureConfigResponsePayload.TYPE, ProjectorFeatureConfigResponsePayload.CODEC),
            new Entry(RemoteActionResponsePayload.TYPE, RemoteActionResponsePayload.CODEC),
            new Entry(FeedbackMessagePayload.TYPE, FeedbackMessagePayload.CODEC));

    private FeedbackPackets() {
    }

    /**
     * Matches by type() equality in a linear scan, not by class; a payload listed in neither table
     * makes both this and isRequest return false.
     */
    public static boolean isResponse(CustomPacketPayload payload) {
        return RESPONSES.stream().anyMatch(entry -> entry.type().equals(payload.type()));
    }

    public static boolean isRequest(CustomPacketPayload payload) {
        return REQUESTS.stream().anyMatch(entry -> entry.type().equals(payload.type()));
    }

    /**
     * The first entry whose type matches wins, so a duplicated type would always be written with
     * its earlier index; nothing is written before a match, so an unsupported payload throws
     * without leaving a partial index in buf.
     */
    private static void encode(class_2540 buf, CustomPacketPayload payload, List<Entry<?>> entries) {
        for (int i = 0; i < entries.size(); i++) {
            Entry<?> entry = entries.get(i);
            if (entry.type().equals(payload.type())) {
                buf.method_10804(i);
                entry.encodePayload(buf, payload);
                return;
            }
        }
        throw new IllegalArgumentException("Unsupported feedback payload: " + payload.type().id());
    }

    private static CustomPacketPayload decode(class_2540 buf, List<Entry<?>> entries) {
        // The index precedes the payload bytes, mirroring encode; with the ten RESPONSES entries
        // only 0 to 9 pass, and 10 or any negative value is rejected before the list is touched.
        int index = buf.method_10816();
        if (index < 0 || index >= entries.size()) {
            throw new IllegalArgumentException("Invalid feedback payload index: " + index);
        }
        return entries.get(index).codec().decode(buf);
    }

    /**
     * Called by FeedbackRequestPayload's codec after it writes the request UUID, so the envelope
     * index follows the UUID on the wire.
     */
    public static void encodeRequest(class_2540 buf, CustomPacketPayload payload) {
        encode(buf, payload, REQUESTS);
    }

    public static CustomPacketPayload decodeRequest(class_2540 buf) {
        return decode(buf, REQUESTS);
    }

    /**
     * Called by FeedbackResponsePayload's codec only when the response carries a payload.
     */
    public static void encodeResponse(class_2540 buf, CustomPacketPayload payload) {
        encode(buf, payload, RESPONSES);
    }

    public static CustomPacketPayload decodeResponse(class_2540 buf) {
        return decode(buf, RESPONSES);
    }

    /**
     * Runs after decodeRequest has accepted the payload, so a type listed in REQUESTS but missing
     * a branch here decodes and then throws; each handler also receives the sending player.
     */
    public static void handleRequest(CustomPacketPayload payload, class_3222 player) {
        if (payload instanceof RemoteCatalogRequestPayload p) RemoteCatalogRequestPayload.handle(p, player);
        else if (payload instanceof RemoteHistoryRequestPayload p) RemoteHistoryRequestPayload.handle(p, player);
        else if (payload instanceof UploadScenePayload p) UploadScenePayload.handle(p, player);
        else if (payload instanceof SyncRequestPayload p) SyncRequestPayload.handle(p, player);
        else if (payload instanceof DownloadStructurePayload p) DownloadStructurePayload.handle(p, player);
        else if (payload instanceof PermissionListRequestPayload p) PermissionListRequestPayload.handle(p, player);
        else if (payload instanceof PermissionUpdateRequestPayload p) PermissionUpdateRequestPayload.handle(p, player);
        else if (payload instanceof BlueprintConfigRequestPayload p) BlueprintConfigRequestPayload.handle(p, player);
        else if (payload instanceof BlueprintConfigUpdatePayload p) BlueprintConfigUpdatePayload.handle(p, player);
        else if (payload instanceof ProjectorFeatureConfigRequestPayload p) ProjectorFeatureConfigRequestPayload.handle(p, player);
        else if (payload instanceof ProjectorFeatureConfigUpdatePayload p) ProjectorFeatureConfigUpdatePayload.handle(p, player);
        else if (payload instanceof RemotePullRequestPayload p) RemotePullRequestPayload.handle(p, player);
        else if (payload instanceof RemoteDeleteRequestPayload p) RemoteDeleteRequestPayload.handle(p, player);
        else if (payload instanceof RemoteRollbackRequestPayload p) RemoteRollbackRequestPayload.handle(p, player);
        else throw new IllegalArgumentException("Unsupported feedback request");
    }

    /**
     * Counterpart of handleRequest for the RESPONSES types, taking no player; its ten branches
     * match the ten table entries and anything else throws.
     */
    public static void handleResponse(CustomPacketPayload payload) {
        if (payload instanceof RemoteCatalogResponsePayload p) RemoteCatalogResponsePayload.handle(p);
        else if (payload instanceof RemoteHistoryResponsePayload p) RemoteHistoryResponsePayload.handle(p);
        else if (payload instanceof SyncResponsePayload p) SyncResponsePayload.handle(p);
        else if (payload instanceof DownloadStructureResultPayload p) DownloadStructureResultPayload.handle(p);
        else if (payload instanceof UploadResponsePayload p) UploadResponsePayload.handle(p);
        else if (payload instanceof PermissionListResponsePayload p) PermissionListResponsePayload.handle(p);
        else if (payload instanceof BlueprintConfigResponsePayload p) BlueprintConfigResponsePayload.handle(p);
        else if (payload instanceof ProjectorFeatureConfigResponsePayload p) ProjectorFeatureConfigResponsePayload.handle(p);
        else if (payload instanceof RemoteActionResponsePayload p) RemoteActionResponsePayload.handle(p);
        else if (payload instanceof FeedbackMessagePayload p) FeedbackMessagePayload.handle(p);
        else throw new IllegalArgumentException("Unsupported feedback response");
    }
}
