/*
 * Client request to turn the projector feature on or off server-wide. It carries one boolean,
 * which the server applies only for players allowed to manage uploads.
 */
package com.cytadex.ponderer.features.projector.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to change the projector feature's server config. */
public record ProjectorFeatureConfigUpdatePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<ProjectorFeatureConfigUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "projector_feature_config_update"));

    /**
     * Same one-boolean layout as the response payload; the two are told apart only by their type
     * ids.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorFeatureConfigUpdatePayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeBoolean(payload.enabled()), buf -> new ProjectorFeatureConfigUpdatePayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
