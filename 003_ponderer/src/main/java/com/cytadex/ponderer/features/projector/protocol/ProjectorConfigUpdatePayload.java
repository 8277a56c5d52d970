/*
 * Wire form of a client's request to set a projector's scene. The codec writes the block position
 * and then the key as a UTF string, and reads them back in that same order, so both sides must
 * keep that order.
 */
package com.cytadex.ponderer.features.projector.protocol;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to set the scene of the projector at a position (blank: the item's first scene). */
public record ProjectorConfigUpdatePayload(BlockPos pos, String sceneKey) implements CustomPacketPayload {
    public static final Type<ProjectorConfigUpdatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "projector_config_update"));

    /**
     * An empty key travels as a zero-length string; the server trims and checks it after decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProjectorConfigUpdatePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeBlockPos(payload.pos());
                buf.writeUtf(payload.sceneKey());
            }, buf -> new ProjectorConfigUpdatePayload(buf.readBlockPos(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
