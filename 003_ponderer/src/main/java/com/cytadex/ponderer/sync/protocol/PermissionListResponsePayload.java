package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server's permission snapshot; an empty messageKey means there is no message to show. */
public record PermissionListResponsePayload(String messageKey, String messageSubject, boolean error)
        implements CustomPacketPayload {
    public static final Type<PermissionListResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "permission_list_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PermissionListResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.messageKey());
                buf.writeUtf(payload.messageSubject());
                buf.writeBoolean(payload.error());
            }, buf -> new PermissionListResponsePayload(buf.readUtf(), buf.readUtf(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
