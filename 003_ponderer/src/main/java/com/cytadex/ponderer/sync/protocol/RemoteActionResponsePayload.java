/*
 * Outcome-and-message payload registered under ponderer:remote_action_response; the delete, pull
 * and rollback handlers send it.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Generic server reply to a remote action (pull, delete, rollback): its outcome and a message. */
public record RemoteActionResponsePayload(boolean success, Component message) implements CustomPacketPayload {
    public static final Type<RemoteActionResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_action_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteActionResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeBoolean(payload.success());
                // ComponentSerialization.STREAM_CODEC works on a RegistryFriendlyByteBuf, which is
                // why this codec uses that buffer type; the boolean is written first and read
                // first.
                ComponentSerialization.STREAM_CODEC.encode(buf, payload.message());
            }, buf -> new RemoteActionResponsePayload(buf.readBoolean(), ComponentSerialization.STREAM_CODEC.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
