/*
 * Defines the packet type ponderer:blueprint_config_update, which carries a requested blueprint
 * size limit; its wire form is the same single VarInt as the response.
 */
package com.cytadex.ponderer.features.blueprint.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to change the blueprint feature's server config. */
public record BlueprintConfigUpdatePayload(int maxSize) implements CustomPacketPayload {
    public static final Type<BlueprintConfigUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "blueprint_config_update"));

    /**
     * The decoder accepts any int, negatives included, so the range is checked by the update
     * handler and not here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintConfigUpdatePayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(payload.maxSize()), buf -> new BlueprintConfigUpdatePayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
