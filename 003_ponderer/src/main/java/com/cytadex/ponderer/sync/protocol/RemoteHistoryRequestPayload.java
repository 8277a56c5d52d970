/*
 * Carries a client's request for one scene's kept versions, naming the scene by id and pack, and
 * encodes it as two strings whose order the decoder mirrors.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for a scene's history on the server. */
public record RemoteHistoryRequestPayload(String sceneId, String pack) implements CustomPacketPayload {
    public static final Type<RemoteHistoryRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_history_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteHistoryRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                // sceneId goes first and pack second, because the reading lambda passes its
                // readUtf results to the constructor left to right in that same order.
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
            }, buf -> new RemoteHistoryRequestPayload(buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
