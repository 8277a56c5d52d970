package com.cytadex.ponderer.features.blueprint.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for the blueprint feature's server config. */
public record BlueprintConfigRequestPayload() implements CustomPacketPayload {
    public static final Type<BlueprintConfigRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "blueprint_config_request"));

    /** Nothing goes on the wire; decoding yields a fresh instance. */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintConfigRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
            }, buf -> new BlueprintConfigRequestPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
