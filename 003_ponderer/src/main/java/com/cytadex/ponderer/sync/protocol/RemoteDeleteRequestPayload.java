/*
 * Carries a client's request to delete one scene, named by its id and its pack, as a custom
 * payload whose codec writes and reads the two strings in the same order.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to delete a scene on the server. */
public record RemoteDeleteRequestPayload(String sceneId, String pack) implements CustomPacketPayload {
    public static final Type<RemoteDeleteRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_delete_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteDeleteRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                // The decoder builds the record from two readUtf calls in argument order, so
                // sceneId must be written before pack; swapping either side would swap the fields
                // on arrival.
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
            }, buf -> new RemoteDeleteRequestPayload(buf.readUtf(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
