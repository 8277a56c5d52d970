package com.cytadex.ponderer.features.projector.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the projector feature's config. */
public record ProjectorFeatureConfigResponsePayload() implements CustomPacketPayload {
    public static final Type<ProjectorFeatureConfigResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "projector_feature_config_response"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorFeatureConfigResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new ProjectorFeatureConfigResponsePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
