/*
 * Defines the packet type ponderer:blueprint_config_response, which carries the blueprint size
 * limit, with a codec that writes that limit as a single VarInt and reads it back.
 */
package com.cytadex.ponderer.features.blueprint.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the blueprint feature's config: the longest side an area may have. */
public record BlueprintConfigResponsePayload(int maxSize) implements CustomPacketPayload {
    public static final Type<BlueprintConfigResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "blueprint_config_response"));

    /**
     * A VarInt takes one byte for values below 128, so the default 64 fits in one byte; the writer
     * and reader must stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintConfigResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(payload.maxSize()), buf -> new BlueprintConfigResponsePayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
