/*
 * Implements the platform networking service on Fabric: it registers payload receivers and encodes
 * outgoing payloads for both directions. registerPackets sets up receivers; each one decodes the
 * payload with that payload's CODEC and then runs its handle method (or ClientFeedback::receive)
 * on the side's own executor. Outgoing payloads first go through ClientFeedback.request or
 * ServerFeedback.response. The result is encoded with a codec that codec() picks by runtime class
 * and is sent under its type id. A payload type that needs to travel must appear both in a
 * register call and in the codec() chain.
 */
package com.cytadex.ponderer.fabric;

import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.network.AutoSyncPreferencePayload;
import com.cytadex.ponderer.network.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.network.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.network.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.network.CaptureBlockEntityNbtRequestPayload;
import com.cytadex.ponderer.network.CaptureBlockEntityNbtResponsePayload;
import com.cytadex.ponderer.network.DownloadStructurePayload;
import com.cytadex.ponderer.network.DownloadStructureResultPayload;
import com.cytadex.ponderer.network.FeatureAvailabilityPayload;
import com.cytadex.ponderer.network.FeedbackMessagePayload;
import com.cytadex.ponderer.network.FeedbackRequestPayload;
import com.cytadex.ponderer.network.FeedbackResponsePayload;
import com.cytadex.ponderer.network.PermissionListRequestPayload;
import com.cytadex.ponderer.network.PermissionListResponsePayload;
import com.cytadex.ponderer.network.PermissionUpdateRequestPayload;
import com.cytadex.ponderer.network.ProjectorConfigUpdatePayload;
import com.cytadex.ponderer.network.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.network.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.network.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.network.ProjectorPlaybackStartPayload;
import com.cytadex.ponderer.network.RemoteActionResponsePayload;
import com.cytadex.ponderer.network.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.network.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.network.RemoteDeleteRequestPayload;
import com.cytadex.ponderer.network.RemoteHistoryRequestPayload;
import com.cytadex.ponderer.network.RemoteHistoryResponsePayload;
import com.cytadex.ponderer.network.RemotePullRequestPayload;
import com.cytadex.ponderer.network.RemoteRollbackRequestPayload;
import com.cytadex.ponderer.network.StructurePreviewRequestPayload;
import com.cytadex.ponderer.network.StructurePreviewResponsePayload;
import com.cytadex.ponderer.network.SyncRequestPayload;
import com.cytadex.ponderer.network.SyncResponsePayload;
import com.cytadex.ponderer.network.UploadResponsePayload;
import com.cytadex.ponderer.network.UploadScenePayload;
import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;
import com.cytadex.ponderer.platform.services.NetworkHelper;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * Holds no fields, so every call works only through Fabric's global receiver registries and the
 * static CODEC and TYPE constants of each payload class.
 */
public class FabricNetworkHelper implements NetworkHelper {

    /**
     * Registers the nineteen client-to-server receivers in every environment, so a client running
     * its own integrated server can answer requests too. It then adds the fifteen server-to-client
     * receivers only in a client environment. It is meant to run once during setup, before any
     * sendToServer or sendToPlayer call, because a payload that arrives for an unregistered id has
     * no receiver here.
     */
    @Override
    public void registerPackets() {
        // C2S (registered on both sides for Fabric)
        registerServer(FeedbackRequestPayload.TYPE, FeedbackRequestPayload.CODEC, FeedbackRequestPayload::handle);
        registerServer(AutoSyncPreferencePayload.TYPE, AutoSyncPreferencePayload.CODEC,
            AutoSyncPreferencePayload::handle);
        registerServer(UploadScenePayload.TYPE, UploadScenePayload.CODEC, UploadScenePayload::handle);
        registerServer(SyncRequestPayload.TYPE, SyncRequestPayload.CODEC, SyncRequestPayload::handle);
        registerServer(DownloadStructurePayload.TYPE, DownloadStructurePayload.CODEC,
            DownloadStructurePayload::handle);
        registerServer(StructurePreviewRequestPayload.TYPE, StructurePreviewRequestPayload.CODEC,
            StructurePreviewRequestPayload::handle);
            registerServer(CaptureBlockEntityNbtRequestPayload.TYPE, CaptureBlockEntityNbtRequestPayload.CODEC,
                CaptureBlockEntityNbtRequestPayload::handle);
        registerServer(PermissionListRequestPayload.TYPE, PermissionListRequestPayload.CODEC,
            PermissionListRequestPayload::handle);
        registerServer(PermissionUpdateRequestPayload.TYPE, PermissionUpdateRequestPayload.CODEC,
            PermissionUpdateRequestPayload::handle);
        registerServer(BlueprintConfigRequestPayload.TYPE, BlueprintConfigRequestPayload.CODEC,
            BlueprintConfigRequestPayload::handle);
        registerServer(BlueprintConfigUpdatePayload.TYPE, BlueprintConfigUpdatePayload.CODEC,
            BlueprintConfigUpdatePayload::handle);
        registerServer(ProjectorConfigUpdatePayload.TYPE, ProjectorConfigUpdatePayload.CODEC,
            ProjectorConfigUpdatePayload::handle);
        registerServer(ProjectorFeatureConfigRequestPayload.TYPE, ProjectorFeatureConfigRequestPayload.CODEC,
            ProjectorFeatureConfigRequestPayload::handle);
        registerServer(ProjectorFeatureConfigUpdatePayload.TYPE, ProjectorFeatureConfigUpdatePayload.CODEC,
            ProjectorFeatureConfigUpdatePayload::handle);
        registerServer(RemoteCatalogRequestPayload.TYPE, RemoteCatalogRequestPayload.CODEC,
            RemoteCatalogRequestPayload::handle);
        registerServer(RemotePullRequestPayload.TYPE, RemotePullRequestPayload.CODEC,
            RemotePullRequestPayload::handle);
        registerServer(RemoteDeleteRequestPayload.TYPE, RemoteDeleteRequestPayload.CODEC,
            RemoteDeleteRequestPayload::handle);
        registerServer(RemoteHistoryRequestPayload.TYPE, RemoteHistoryRequestPayload.CODEC,
            RemoteHistoryRequestPayload::handle);
        registerServer(RemoteRollbackRequestPayload.TYPE, RemoteRollbackRequestPayload.CODEC,
            RemoteRollbackRequestPayload::handle);

        // A dedicated server skips this branch, so the client-only ClientPlayNetworking receivers
        // are only touched where a client exists.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            registerClientPackets();
        }
    }

    /**
     * FeedbackResponsePayload is handed to ClientFeedback::receive rather than to its own handle
     * method, so the feedback layer sees the responses to the requests that sendToServer passes
     * through ClientFeedback.request.
     */
    private void registerClientPackets() {
        // S2C (client-only receivers)
        registerClient(FeedbackResponsePayload.TYPE, FeedbackResponsePayload.CODEC, ClientFeedback::receive);
        registerClient(FeedbackMessagePayload.TYPE, FeedbackMessagePayload.CODEC,
            FeedbackMessagePayload::handle);
        registerClient(SyncResponsePayload.TYPE, SyncResponsePayload.CODEC, SyncResponsePayload::handle);
        registerClient(DownloadStructureResultPayload.TYPE, DownloadStructureResultPayload.CODEC,
            DownloadStructureResultPayload::handle);
        registerClient(StructurePreviewResponsePayload.TYPE, StructurePreviewResponsePayload.CODEC,
            StructurePreviewResponsePayload::handle);
        registerClient(UploadResponsePayload.TYPE, UploadResponsePayload.CODEC, UploadResponsePayload::handle);
        registerClient(CaptureBlockEntityNbtResponsePayload.TYPE, CaptureBlockEntityNbtResponsePayload.CODEC,
            CaptureBlockEntityNbtResponsePayload::handle);
        registerClient(PermissionListResponsePayload.TYPE, PermissionListResponsePayload.CODEC,
            PermissionListResponsePayload::handle);
        registerClient(BlueprintConfigResponsePayload.TYPE, BlueprintConfigResponsePayload.CODEC,
            BlueprintConfigResponsePayload::handle);
        registerClient(ProjectorFeatureConfigResponsePayload.TYPE, ProjectorFeatureConfigResponsePayload.CODEC,
            ProjectorFeatureConfigResponsePayload::handle);
        registerClient(ProjectorPlaybackStartPayload.TYPE, ProjectorPlaybackStartPayload.CODEC,
            ProjectorPlaybackStartPayload::handle);
        registerClient(FeatureAvailabilityPayload.TYPE, FeatureAvailabilityPayload.CODEC,
            FeatureAvailabilityPayload::handle);
        registerClient(RemoteCatalogResponsePayload.TYPE, RemoteCatalogResponsePayload.CODEC,
            RemoteCatalogResponsePayload::handle);
        registerClient(RemoteActionResponsePayload.TYPE, RemoteActionResponsePayload.CODEC,
            RemoteActionResponsePayload::handle);
        registerClient(RemoteHistoryResponsePayload.TYPE, RemoteHistoryResponsePayload.CODEC,
            RemoteHistoryResponsePayload::handle);
    }

    /**
     * Binds one payload type to a server-side receiver keyed by type.id(). The handler gets the
     * decoded payload together with the player value that Fabric passes to the receiver.
     */
    private <T extends CustomPacketPayload> void registerServer(CustomPacketPayload.Type<T> type,
                                                                StreamCodec<class_2540, T> codec,
                                                                BiConsumer<T, class_3222> handler) {
        // The lambda takes the five receiver arguments of Fabric's server play callback: server,
        // player, network handler, buffer and response sender. Only the server, the player and the
        // buffer are used here.
        ServerPlayNetworking.registerGlobalReceiver(type.id(), (server, player, handlerNetwork, buf, sender) -> {
            // Decoding happens right away, inside the receiver callback. The task queued below
            // therefore captures only the finished payload object and never the buffer.
            T payload = codec.decode(buf);
            // server.execute moves the handler onto the server's own executor. Handle methods
            // therefore do not run on the thread that delivered the packet, and any exception from
            // decode is thrown before anything is queued.
            server.execute(() -> handler.accept(payload, player));
        });
    }

    /**
     * Client counterpart of registerServer. The handler takes only the payload, since on the
     * client the receiving player is implicit.
     */
    private <T extends CustomPacketPayload> void registerClient(CustomPacketPayload.Type<T> type,
                                                                StreamCodec<class_2540, T> codec,
                                                                Consumer<T> handler) {
        ClientPlayNetworking.registerGlobalReceiver(type.id(), (client, handlerNetwork, buf, sender) -> {
            T payload = codec.decode(buf);
            // client.execute defers the handler to the client's executor, in the same way as the
            // server side. The order in which payloads arrive is kept only as far as that executor
            // runs tasks in order.
            client.execute(() -> handler.accept(payload));
        });
    }

    /**
     * Used from the client to send a payload to the server, whatever its direction name suggests.
     */
    @Override
    public void sendToServer(CustomPacketPayload packet) {
        // What gets encoded is the object returned by ClientFeedback.request. Its runtime class,
        // not the class of the argument, decides which codec is used and which id it is sent
        // under.
        sendClient(ClientFeedback.request(packet));
    }

    /**
     * Encodes into a fresh object from PacketByteBufs.create() and sends it on the channel named
     * by the payload's own type id. This has to match the id registered on the receiving side, or
     * the packet will not reach a handler there.
     */
    private <T extends CustomPacketPayload> void sendClient(T packet) {
        class_2540 buf = PacketByteBufs.create();
        // Throws IllegalArgumentException before anything is sent if the payload's class is
        // missing from codec().
        codec(packet).encode(buf, packet);
        ClientPlayNetworking.send(packet.type().id(), buf);
    }

    /**
     * Server-side send to one player. The player is passed both to ServerFeedback.response and to
     * the actual send, so the feedback layer can act per player.
     */
    @Override
    public void sendToPlayer(class_3222 player, CustomPacketPayload packet) {
        // As with sendToServer, the returned object, which may differ from the argument, is the
        // one that is encoded and sent.
        sendPlayer(player, ServerFeedback.response(player, packet));
    }

    /**
     * Same encode-and-send sequence as sendClient, but through ServerPlayNetworking to one target
     * player.
     */
    private <T extends CustomPacketPayload> void sendPlayer(class_3222 player, T packet) {
        class_2540 buf = PacketByteBufs.create();
        codec(packet).encode(buf, packet);
        ServerPlayNetworking.send(player, packet.type().id(), buf);
    }

    /**
     * The unchecked casts hold because each branch returns the CODEC of exactly the class it has
     * just tested. A codec typed for the payload's class is therefore returned as one for T.
     */
    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> StreamCodec<class_2540, T> codec(T packet) {
        // The checks run from top to bottom and the first match wins. One chain serves both
        // directions, so request and response types are mixed in it. For example, a
        // SyncRequestPayload fails the first five tests and matches on the sixth, so
        // SyncRequestPayload.CODEC is returned.
        if (packet instanceof FeedbackRequestPayload) {
            return (StreamCodec<class_2540, T>) FeedbackRequestPayload.CODEC;
        }
        if (packet instanceof FeedbackResponsePayload) {
            return (StreamCodec<class_2540, T>) FeedbackResponsePayload.CODEC;
        }
        if (packet instanceof FeedbackMessagePayload) {
            return (StreamCodec<class_2540, T>) FeedbackMessagePayload.CODEC;
        }
        if (packet instanceof AutoSyncPreferencePayload) {
            return (StreamCodec<class_2540, T>) AutoSyncPreferencePayload.CODEC;
        }
        if (packet instanceof UploadScenePayload) {
            return (StreamCodec<class_2540, T>) UploadScenePayload.CODEC;
        }
        if (packet instanceof SyncRequestPayload) {
            return (StreamCodec<class_2540, T>) SyncRequestPayload.CODEC;
        }
        if (packet instanceof DownloadStructurePayload) {
            return (StreamCodec<class_2540, T>) DownloadStructurePayload.CODEC;
        }
        if (packet instanceof StructurePreviewRequestPayload) {
            return (StreamCodec<class_2540, T>) StructurePreviewRequestPayload.CODEC;
        }
        if (packet instanceof CaptureBlockEntityNbtRequestPayload) {
            return (StreamCodec<class_2540, T>) CaptureBlockEntityNbtRequestPayload.CODEC;
        }
        if (packet instanceof PermissionListRequestPayload) {
            return (StreamCodec<class_2540, T>) PermissionListRequestPayload.CODEC;
        }
        if (packet instanceof PermissionUpdateRequestPayload) {
            return (StreamCodec<class_2540, T>) PermissionUpdateRequestPayload.CODEC;
        }
        if (packet instanceof BlueprintConfigRequestPayload) {
            return (StreamCodec<class_2540, T>) BlueprintConfigRequestPayload.CODEC;
        }
        if (packet instanceof BlueprintConfigUpdatePayload) {
            return (StreamCodec<class_2540, T>) BlueprintConfigUpdatePayload.CODEC;
        }
        if (packet instanceof ProjectorConfigUpdatePayload) {
            return (StreamCodec<class_2540, T>) ProjectorConfigUpdatePayload.CODEC;
        }
        if (packet instanceof ProjectorFeatureConfigRequestPayload) {
            return (StreamCodec<class_2540, T>) ProjectorFeatureConfigRequestPayload.CODEC;
        }
        if (packet instanceof ProjectorFeatureConfigUpdatePayload) {
            return (StreamCodec<class_2540, T>) ProjectorFeatureConfigUpdatePayload.CODEC;
        }
        if (packet instanceof RemoteCatalogRequestPayload) {
            return (StreamCodec<class_2540, T>) RemoteCatalogRequestPayload.CODEC;
        }
        if (packet instanceof RemotePullRequestPayload) {
            return (StreamCodec<class_2540, T>) RemotePullRequestPayload.CODEC;
        }
        if (packet instanceof RemoteDeleteRequestPayload) {
            return (StreamCodec<class_2540, T>) RemoteDeleteRequestPayload.CODEC;
        }
        if (packet instanceof RemoteHistoryRequestPayload) {
            return (StreamCodec<class_2540, T>) RemoteHistoryRequestPayload.CODEC;
        }
        if (packet instanceof RemoteRollbackRequestPayload) {
            return (StreamCodec<class_2540, T>) RemoteRollbackRequestPayload.CODEC;
        }
        if (packet instanceof SyncResponsePayload) {
            return (StreamCodec<class_2540, T>) SyncResponsePayload.CODEC;
        }
        if (packet instanceof DownloadStructureResultPayload) {
            return (StreamCodec<class_2540, T>) DownloadStructureResultPayload.CODEC;
        }
        if (packet instanceof StructurePreviewResponsePayload) {
            return (StreamCodec<class_2540, T>) StructurePreviewResponsePayload.CODEC;
        }
        if (packet instanceof UploadResponsePayload) {
            return (StreamCodec<class_2540, T>) UploadResponsePayload.CODEC;
        }
        if (packet instanceof CaptureBlockEntityNbtResponsePayload) {
            return (StreamCodec<class_2540, T>) CaptureBlockEntityNbtResponsePayload.CODEC;
        }
        if (packet instanceof PermissionListResponsePayload) {
            return (StreamCodec<class_2540, T>) PermissionListResponsePayload.CODEC;
        }
        if (packet instanceof BlueprintConfigResponsePayload) {
            return (StreamCodec<class_2540, T>) BlueprintConfigResponsePayload.CODEC;
        }
        if (packet instanceof ProjectorFeatureConfigResponsePayload) {
            return (StreamCodec<class_2540, T>) ProjectorFeatureConfigResponsePayload.CODEC;
        }
        if (packet instanceof ProjectorPlaybackStartPayload) {
            return (StreamCodec<class_2540, T>) ProjectorPlaybackStartPayload.CODEC;
        }
        if (packet instanceof FeatureAvailabilityPayload) {
            return (StreamCodec<class_2540, T>) FeatureAvailabilityPayload.CODEC;
        }
        if (packet instanceof RemoteCatalogResponsePayload) {
            return (StreamCodec<class_2540, T>) RemoteCatalogResponsePayload.CODEC;
        }
        if (packet instanceof RemoteActionResponsePayload) {
            return (StreamCodec<class_2540, T>) RemoteActionResponsePayload.CODEC;
        }
        if (packet instanceof RemoteHistoryResponsePayload) {
            return (StreamCodec<class_2540, T>) RemoteHistoryResponsePayload.CODEC;
        }
        // Reached when a payload class has no branch. The message names the payload's type id so
        // the missing mapping can be found. This runs before any encoding, so nothing partial is
        // sent.
        throw new IllegalArgumentException("Unknown Ponderer payload: " + packet.type().id());
    }

    /**
     * Asks ClientPlayNetworking.canSend whether the current connection accepts this type id.
     * Callers can check this first and skip sending to a server that has no receiver for the
     * payload.
     */
    @Override
    public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.canSend(type.id());
    }
}
