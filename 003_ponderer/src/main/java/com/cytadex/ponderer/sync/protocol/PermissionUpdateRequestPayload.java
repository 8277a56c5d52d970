/*
 * Request payload registered under ponderer:permission_update_request, carrying a player name and
 * the allow flag.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to allow or forbid a player to upload to the server. */
public record PermissionUpdateRequestPayload(String playerName, boolean allowed) implements CustomPacketPayload {
    public static final Type<PermissionUpdateRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "permission_update_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionUpdateRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                // The name goes first and the flag second, and the decoder reads them in this same
                // order.
                buf.writeUtf(payload.playerName());
                buf.writeBoolean(payload.allowed());
            }, buf -> new PermissionUpdateRequestPayload(buf.readUtf(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
