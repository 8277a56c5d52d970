/*
 * Empty request a client sends to ask the server for the projector feature's setting. Its type id
 * is its only content, and the server answers it with a response payload.
 */
package com.cytadex.ponderer.features.projector.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for the projector feature's server config. */
public record ProjectorFeatureConfigRequestPayload() implements CustomPacketPayload {
    /**
     * This id under the ponderer namespace identifies the packet on the wire, so it must stay
     * unique and be the same on client and server.
     */
    public static final Type<ProjectorFeatureConfigRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "projector_feature_config_request"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorFeatureConfigRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new ProjectorFeatureConfigRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
