/*
 * Server-to-client answer to a block entity NBT request. It carries the position that was asked
 * for, so the client can match the answer to its request, together with the NBT, which is null
 * when there is none to send.
 */
package com.cytadex.ponderer.editor.capture.protocol;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The server's answer to a block entity NBT request: the NBT, or null when it was refused or there is none. */
public record CaptureBlockEntityNbtResponsePayload(BlockPos pos, @Nullable CompoundTag nbt) implements CustomPacketPayload {
    public static final Type<CaptureBlockEntityNbtResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "capture_block_entity_nbt_response"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CaptureBlockEntityNbtResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                // The position goes first and the NBT second; the reader below reads them back in
                // this same order, and the two sides must stay in step.
                buf.writeBlockPos(payload.pos());
                buf.writeNbt(payload.nbt());
            }, buf -> new CaptureBlockEntityNbtResponsePayload(buf.readBlockPos(), buf.readNbt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
