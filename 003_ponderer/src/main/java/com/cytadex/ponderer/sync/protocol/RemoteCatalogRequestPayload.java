package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for the server's scene catalog. */
public record RemoteCatalogRequestPayload() implements CustomPacketPayload {
    public static final Type<RemoteCatalogRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_catalog_request"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteCatalogRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new RemoteCatalogRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
