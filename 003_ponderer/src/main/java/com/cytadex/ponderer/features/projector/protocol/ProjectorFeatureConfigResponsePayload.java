/*
 * Server-to-client reply carrying the projector feature's enabled flag. It is sent both after a
 * plain request and after an operator's update, and its codec carries a single boolean.
 */
package com.cytadex.ponderer.features.projector.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the projector feature's config: whether projectors play. */
public record ProjectorFeatureConfigResponsePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<ProjectorFeatureConfigResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "projector_feature_config_response"));

    /**
     * Exactly one boolean is written and read, so the payload is one byte and both sides must
     * agree on what that flag means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorFeatureConfigResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeBoolean(payload.enabled()), buf -> new ProjectorFeatureConfigResponsePayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
