/*
 * Permission snapshot payload registered under ponderer:permission_list_response. The codec writes
 * the two message strings, the error flag, the allowed and online lists, and the canManage flag in
 * that order, and the decoder reads them back in the same order.
 */
package com.cytadex.ponderer.sync.protocol;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server's permission snapshot: the players allowed to upload, the players online, and whether the
 * asking player may change the list; an empty messageKey means there is no message to show.
 */
public record PermissionListResponsePayload(String messageKey, String messageSubject, boolean error,
                                            List<String> allowed, List<String> online, boolean canManage) implements CustomPacketPayload {
    public static final Type<PermissionListResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "permission_list_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionListResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.messageKey());
                // Both message strings are always written, so an absent message travels as an
                // empty key.
                buf.writeUtf(payload.messageSubject());
                buf.writeBoolean(payload.error());
                // writeCollection prefixes each list with its size, which readList reads back to
                // know how many strings follow; an empty list travels as just a size of 0.
                buf.writeCollection(payload.allowed(), FriendlyByteBuf::writeUtf);
                buf.writeCollection(payload.online(), FriendlyByteBuf::writeUtf);
                buf.writeBoolean(payload.canManage());
            }, buf -> new PermissionListResponsePayload(buf.readUtf(), buf.readUtf(), buf.readBoolean(),
                    buf.readList(FriendlyByteBuf::readUtf), buf.readList(FriendlyByteBuf::readUtf), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
