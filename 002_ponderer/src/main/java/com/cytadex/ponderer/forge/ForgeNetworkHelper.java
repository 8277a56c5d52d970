/*
 * Sets up the mod's Forge network channel and implements the platform network service on top of
 * it. registerPackets builds one SimpleChannel and registers every payload type in one of two
 * ways: client-to-server, where the handler also gets the sending ServerPlayer, or
 * server-to-client, where the handler gets only the message. Both register helpers take their
 * discriminators from the shared static counter, so the order of the calls defines the ids sent on
 * the wire. sendToServer and sendToPlayer use the static CHANNEL without checking it, so
 * registerPackets must run before them; canSendToServer instead returns false until then.
 */
package com.cytadex.ponderer.forge;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ForgeNetworkHelper implements NetworkHelper {

    /**
     * Protocol version this channel advertises; both accept tests in registerPackets compare the
     * peer's value against it, so changing it makes peers still on the old value fail the check.
     */
    private static final String VERSION = "8";
    private static SimpleChannel CHANNEL;
    /**
     * Next discriminator to hand out; each registerServer or registerClient call takes the current
     * value and then increments it. It is never reset, so a second registerPackets call would
     * continue numbering from where the first stopped.
     */
    private static int id = 0;

    @Override
    public void registerPackets() {
        // The third argument is the test a client applies to the server's version, and it accepts
        // only an exact match. The fourth is the test the server applies to a client, and it also
        // lets in clients that lack this channel or report the vanilla marker, so a connecting
        // client without the mod is not refused.
        CHANNEL = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("ponderer", "main"),
                () -> VERSION,
                v -> VERSION.equals(v),
                v -> VERSION.equals(v) || NetworkRegistry.ABSENT.equals(v) || NetworkRegistry.ACCEPTVANILLA.equals(v)
        );

        // Server handlers
        registerServer(FeedbackRequestPayload.class, FeedbackRequestPayload.CODEC, FeedbackRequestPayload::handle);
        // S2C
        registerClient(FeedbackResponsePayload.class, FeedbackResponsePayload.CODEC, ClientFeedback::receive);
        // FeedbackMessagePayload gets discriminator 2: the counter starts at 0, and one server
        // registration and one client registration come before it.
        registerClient(FeedbackMessagePayload.class, FeedbackMessagePayload.CODEC, FeedbackMessagePayload::handle);
        // Server handlers
        registerServer(AutoSyncPreferencePayload.class, AutoSyncPreferencePayload.CODEC, AutoSyncPreferencePayload::handle);
        // Each line here takes the next id, so inserting, removing or reordering a registration
        // shifts the id of every payload after it. Client and server must therefore register the
        // same list in the same order.
        registerServer(UploadScenePayload.class, UploadScenePayload.CODEC, UploadScenePayload::handle);
        registerServer(SyncRequestPayload.class, SyncRequestPayload.CODEC, SyncRequestPayload::handle);
        registerServer(DownloadStructurePayload.class, DownloadStructurePayload.CODEC, DownloadStructurePayload::handle);
        registerServer(StructurePreviewRequestPayload.class, StructurePreviewRequestPayload.CODEC, StructurePreviewRequestPayload::handle);
        registerServer(CaptureBlockEntityNbtRequestPayload.class, CaptureBlockEntityNbtRequestPayload.CODEC, CaptureBlockEntityNbtRequestPayload::handle);
        registerServer(PermissionListRequestPayload.class, PermissionListRequestPayload.CODEC, PermissionListRequestPayload::handle);
        registerServer(PermissionUpdateRequestPayload.class, PermissionUpdateRequestPayload.CODEC, PermissionUpdateRequestPayload::handle);
        registerServer(BlueprintConfigRequestPayload.class, BlueprintConfigRequestPayload.CODEC, BlueprintConfigRequestPayload::handle);
        registerServer(BlueprintConfigUpdatePayload.class, BlueprintConfigUpdatePayload.CODEC, BlueprintConfigUpdatePayload::handle);
        registerServer(ProjectorConfigUpdatePayload.class, ProjectorConfigUpdatePayload.CODEC, ProjectorConfigUpdatePayload::handle);
        registerServer(ProjectorFeatureConfigRequestPayload.class, ProjectorFeatureConfigRequestPayload.CODEC, ProjectorFeatureConfigRequestPayload::handle);
        registerServer(ProjectorFeatureConfigUpdatePayload.class, ProjectorFeatureConfigUpdatePayload.CODEC, ProjectorFeatureConfigUpdatePayload::handle);
        registerServer(RemoteCatalogRequestPayload.class, RemoteCatalogRequestPayload.CODEC, RemoteCatalogRequestPayload::handle);
        registerServer(RemotePullRequestPayload.class, RemotePullRequestPayload.CODEC, RemotePullRequestPayload::handle);
        registerServer(RemoteDeleteRequestPayload.class, RemoteDeleteRequestPayload.CODEC, RemoteDeleteRequestPayload::handle);
        registerServer(RemoteHistoryRequestPayload.class, RemoteHistoryRequestPayload.CODEC, RemoteHistoryRequestPayload::handle);
        registerServer(RemoteRollbackRequestPayload.class, RemoteRollbackRequestPayload.CODEC, RemoteRollbackRequestPayload::handle);

        // S2C
        registerClient(SyncResponsePayload.class, SyncResponsePayload.CODEC, SyncResponsePayload::handle);
        // Client-bound handlers are consumers of the message alone, since on the receiving client
        // there is no sender player to pass.
        registerClient(DownloadStructureResultPayload.class, DownloadStructureResultPayload.CODEC, DownloadStructureResultPayload::handle);
        registerClient(StructurePreviewResponsePayload.class, StructurePreviewResponsePayload.CODEC, StructurePreviewResponsePayload::handle);
        registerClient(UploadResponsePayload.class, UploadResponsePayload.CODEC, UploadResponsePayload::handle);
        registerClient(CaptureBlockEntityNbtResponsePayload.class, CaptureBlockEntityNbtResponsePayload.CODEC, CaptureBlockEntityNbtResponsePayload::handle);
        registerClient(PermissionListResponsePayload.class, PermissionListResponsePayload.CODEC, PermissionListResponsePayload::handle);
        registerClient(BlueprintConfigResponsePayload.class, BlueprintConfigResponsePayload.CODEC, BlueprintConfigResponsePayload::handle);
        registerClient(ProjectorFeatureConfigResponsePayload.class, ProjectorFeatureConfigResponsePayload.CODEC, ProjectorFeatureConfigResponsePayload::handle);
        registerClient(ProjectorPlaybackStartPayload.class, ProjectorPlaybackStartPayload.CODEC, ProjectorPlaybackStartPayload::handle);
        registerClient(FeatureAvailabilityPayload.class, FeatureAvailabilityPayload.CODEC, FeatureAvailabilityPayload::handle);
        registerClient(RemoteCatalogResponsePayload.class, RemoteCatalogResponsePayload.CODEC, RemoteCatalogResponsePayload::handle);
        registerClient(RemoteActionResponsePayload.class, RemoteActionResponsePayload.CODEC, RemoteActionResponsePayload::handle);
        registerClient(RemoteHistoryResponsePayload.class, RemoteHistoryResponsePayload.CODEC, RemoteHistoryResponsePayload::handle);
    }

    /**
     * Registers a payload that only travels client to server, adapting the codec to Forge's
     * message builder and binding the given handler.
     */
    private <T extends CustomPacketPayload> void registerServer(Class<T> clazz,
                                                                StreamCodec<FriendlyByteBuf, T> codec,
                                                                BiConsumer<T, ServerPlayer> handler) {
        // Forge's encoder receives (message, buffer) while the codec takes (buffer, message), so
        // the lambda swaps the arguments. The decoder needs no adapter.
        CHANNEL.messageBuilder(clazz, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder((msg, buf) -> codec.encode(buf, msg))
                .decoder(codec::decode)
                .consumerMainThread((msg, ctx) -> {
                    // Runs on the server main thread through consumerMainThread, so the handler
                    // can touch world state. The player comes from the context's sender, and the
                    // packet is marked handled only after the handler returns.
                    handler.accept(msg, ((NetworkEvent.Context) ctx.get()).getSender());
                    ((NetworkEvent.Context) ctx.get()).setPacketHandled(true);
                })
                .add();
    }

    /**
     * Registers a payload that only travels server to client, with the same encoder and decoder
     * adaptation as registerServer.
     */
    private <T extends CustomPacketPayload> void registerClient(Class<T> clazz,
                                                                StreamCodec<FriendlyByteBuf, T> codec,
                                                                Consumer<T> handler) {
        CHANNEL.messageBuilder(clazz, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((msg, buf) -> codec.encode(buf, msg))
                .decoder(codec::decode)
                .consumerMainThread((msg, ctx) -> {
                    // Runs on the client main thread, and the packet is then marked handled.
                    handler.accept(msg);
                    ((NetworkEvent.Context) ctx.get()).setPacketHandled(true);
                })
                .add();
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // The payload goes through ClientFeedback.request first, and the returned object is what
        // gets sent. The channel picks the encoder by that object's class, so it has to be an
        // instance of one of the types registered above.
        CHANNEL.sendToServer(ClientFeedback.request(payload));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // PacketDistributor.PLAYER targets only this one player's connection. As with
        // sendToServer, the object returned by ServerFeedback.response is what gets encoded.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), ServerFeedback.response(player, payload));
    }

    @Override
    public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        // The type argument is not consulted; the answer is the same for every payload.
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // Returns false if registerPackets has not run yet or there is no client connection.
        // Otherwise the channel reports whether the remote side has it present.
        return CHANNEL != null
                && connection != null
                && CHANNEL.isRemotePresent(connection.m_104910_());
    }
}
