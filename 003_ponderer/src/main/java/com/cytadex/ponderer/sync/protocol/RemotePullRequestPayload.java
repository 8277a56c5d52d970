/*
 * Carries a client's request to pull one scene from the server, identified by its id and pack,
 * encoded as two strings.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to pull one scene from the server. */
public record RemotePullRequestPayload(String sceneId, String pack) implements CustomPacketPayload {
    public static final Type<RemotePullRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_pull_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemotePullRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                // The decoder builds the record from readUtf calls in argument order, so sceneId
                // must be written before pack.
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
            }, buf -> new RemotePullRequestPayload(buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
