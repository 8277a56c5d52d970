package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to change a permission on the server. */
public record PermissionUpdateRequestPayload() implements CustomPacketPayload {
    public static final Type<PermissionUpdateRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "permission_update_request"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionUpdateRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new PermissionUpdateRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
