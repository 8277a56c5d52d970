package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to upload a scene to the server. */
public record UploadScenePayload() implements CustomPacketPayload {
    public static final Type<UploadScenePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "upload_scene"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, UploadScenePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new UploadScenePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
