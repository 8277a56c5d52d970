/*
 * Client-to-server request naming the block position whose block entity NBT the player picked; the
 * payload carries that position and nothing else.
 */
package com.cytadex.ponderer.editor.capture.protocol;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request for the NBT of the block entity at a position the player picked. */
public record CaptureBlockEntityNbtRequestPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<CaptureBlockEntityNbtRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "capture_block_entity_nbt_request"));
    /**
     * The codec writes only the block position, and the reader rebuilds the record from it in the
     * same way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CaptureBlockEntityNbtRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeBlockPos(payload.pos()),
                    buf -> new CaptureBlockEntityNbtRequestPayload(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
