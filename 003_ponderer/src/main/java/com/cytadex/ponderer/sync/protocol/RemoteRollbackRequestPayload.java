/*
 * Carries a client's request to restore a scene on the server to one of its kept versions, naming
 * the scene by id and pack and the target by its version number.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client request to roll a scene back on the server to one of its kept versions. */
public record RemoteRollbackRequestPayload(String sceneId, String pack, int version) implements CustomPacketPayload {
    public static final Type<RemoteRollbackRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_rollback_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteRollbackRequestPayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
                // The version goes last as a var-int, matching the third read in the decoder;
                // numbers from 0 to 127 take a single byte on the wire.
                buf.writeVarInt(payload.version());
            }, buf -> new RemoteRollbackRequestPayload(buf.readUtf(), buf.readUtf(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
