/*
 * Bridges the common network service to NeoForge. The mod-bus listener stores the registrar and
 * then asks the installed network service to register every payload with its codec and handler, so
 * registerPackets only works inside that event. Outgoing payloads pass through
 * ClientFeedback.request or ServerFeedback.response before PacketDistributor sends them, and the
 * payload sent is whatever those calls return. canSendToServer checks the client's current
 * connection for the channels the server offered.
 */
package com.cytadex.ponderer.neoforge.platform;

import com.cytadex.ponderer.application.network.FeedbackMessageHandler;
import com.cytadex.ponderer.application.network.StructurePreviewResponseClientHandler;
import com.cytadex.ponderer.editor.capture.network.CaptureBlockEntityNbtRequestHandler;
import com.cytadex.ponderer.editor.capture.network.CaptureBlockEntityNbtResponseHandler;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtRequestPayload;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtResponsePayload;
import com.cytadex.ponderer.application.network.FeedbackRequestHandler;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.ServerFeedback;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackPackets;
import com.cytadex.ponderer.feedback.protocol.FeedbackRequestPayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.platform.services.NetworkHelper;
import com.cytadex.ponderer.sync.network.StructurePreviewRequestHandler;
import com.cytadex.ponderer.sync.protocol.StructurePreviewRequestPayload;
import com.cytadex.ponderer.sync.protocol.StructurePreviewResponsePayload;
import com.cytadex.ponderer.sync.client.RemotePullClient;
import com.cytadex.ponderer.sync.network.AutoSyncPreferenceHandler;
import com.cytadex.ponderer.sync.protocol.AutoSyncPreferencePayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge side of NetworkHelper: payloads are registered with their codecs while NeoForge posts
 * RegisterPayloadHandlersEvent, and sent through PacketDistributor.
 */
public final class NeoForgeNetworkHelper implements NetworkHelper {
    /**
     * Set by onRegisterPayloads and read by registerPackets. It is null until the event has fired,
     * so calling registerPackets any earlier throws a NullPointerException.
     */
    private static PayloadRegistrar registrar;

    /** NeoForge takes payload registrations only while it posts this event on the mod bus. */
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The string is the version NeoForge attaches to every payload registered through this
        // registrar.
        registrar = event.registrar("1");
        // Registration goes through the service instance that the service loader found, not
        // through this class directly. With this class installed, that instance runs
        // registerPackets below.
        PondererServices.NETWORK.registerPackets();
    }

    /**
     * Each server-bound handler casts context.player() to ServerPlayer, because the server
     * handlers it calls take that type.
     */
    @Override
    public void registerPackets() {
        // C2S: payloads outside the feedback lists travel unwrapped, each with its own handler.
        registrar.playToServer(StructurePreviewRequestPayload.TYPE, StructurePreviewRequestPayload.CODEC,
                (payload, context) -> StructurePreviewRequestHandler.handle(payload, (ServerPlayer) context.player()));
        registrar.playToServer(CaptureBlockEntityNbtRequestPayload.TYPE, CaptureBlockEntityNbtRequestPayload.CODEC,
                (payload, context) -> CaptureBlockEntityNbtRequestHandler.handle(payload, (ServerPlayer) context.player()));
        // C2S: requests travel inside the feedback wrapper; the auto-sync preference on its own.
        registrar.playToServer(FeedbackRequestPayload.TYPE, FeedbackRequestPayload.CODEC,
                (payload, context) -> FeedbackRequestHandler.handle(payload, (ServerPlayer) context.player()));
        registrar.playToServer(AutoSyncPreferencePayload.TYPE, AutoSyncPreferencePayload.CODEC,
                (payload, context) -> AutoSyncPreferenceHandler.handle(payload, (ServerPlayer) context.player()));
        // S2C; the server's automatic sync reaches the client outside any request.
        registrar.playToClient(SyncResponsePayload.TYPE, SyncResponsePayload.CODEC,
                (payload, context) -> RemotePullClient.handle(payload));
        // Answers to feedback requests arrive wrapped, and ClientFeedback.receive unpacks them.
        registrar.playToClient(FeedbackResponsePayload.TYPE, FeedbackResponsePayload.CODEC,
                (payload, context) -> ClientFeedback.receive(payload));
        registrar.playToClient(FeedbackMessagePayload.TYPE, FeedbackMessagePayload.CODEC,
                (payload, context) -> FeedbackMessageHandler.handle(payload));
        registrar.playToClient(StructurePreviewResponsePayload.TYPE, StructurePreviewResponsePayload.CODEC,
                (payload, context) -> StructurePreviewResponseClientHandler.handle(payload));
        registrar.playToClient(CaptureBlockEntityNbtResponsePayload.TYPE, CaptureBlockEntityNbtResponsePayload.CODEC,
                (payload, context) -> CaptureBlockEntityNbtResponseHandler.handle(payload));
    }

    /**
     * Every server-bound payload goes to ClientFeedback.request first, and its result is what gets
     * sent. Callers therefore never choose between the wrapper and the plain channel themselves.
     */
    @Override
    public void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(ClientFeedback.request(payload));
    }

    /**
     * Returns false when there is no connection, for example on the title screen. Otherwise it
     * needs either the type's own channel or the feedback wrapper's channel for a feedback request
     * type. The lambda given to isRequest is a CustomPacketPayload whose only method returns the
     * type, so the check runs without a real payload.
     */
    @Override
    public boolean canSendToServer(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // A request type of the feedback protocol goes inside the feedback request wrapper.
        return connection != null && (connection.hasChannel(type)
                || connection.hasChannel(FeedbackRequestPayload.TYPE) && FeedbackPackets.isRequest(() -> type));
    }

    /**
     * ServerFeedback.response receives the target player, and whatever it returns is sent to that
     * player alone.
     */
    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, ServerFeedback.response(player, payload));
    }
}
