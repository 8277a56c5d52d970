package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the scene catalog. */
public record RemoteCatalogResponsePayload() implements CustomPacketPayload {
    public static final Type<RemoteCatalogResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_catalog_response"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteCatalogResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new RemoteCatalogResponsePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
