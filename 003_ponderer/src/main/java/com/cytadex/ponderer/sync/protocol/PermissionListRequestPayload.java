/*
 * Empty request payload registered under ponderer:permission_list_request; it carries no data, so
 * only its type identifies the request on the wire.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for the server's permission snapshot. */
public record PermissionListRequestPayload() implements CustomPacketPayload {
    public static final Type<PermissionListRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "permission_list_request"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionListRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new PermissionListRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
