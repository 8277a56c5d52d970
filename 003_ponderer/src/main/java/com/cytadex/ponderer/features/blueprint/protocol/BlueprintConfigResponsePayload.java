package com.cytadex.ponderer.features.blueprint.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the blueprint feature's config. */
public record BlueprintConfigResponsePayload() implements CustomPacketPayload {
    public static final Type<BlueprintConfigResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "blueprint_config_response"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintConfigResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new BlueprintConfigResponsePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
