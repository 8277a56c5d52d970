/*
 * Network payload carrying a single boolean, the client's auto-sync preference, under the id
 * ponderer:auto_sync_preference. CODEC writes and reads only that boolean, so the wire form is one
 * byte; AutoSyncPreferenceHandler applies it on the server.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AutoSyncPreferencePayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<AutoSyncPreferencePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "auto_sync_preference"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AutoSyncPreferencePayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> buf.writeBoolean(payload.enabled()),
                    buf -> new AutoSyncPreferencePayload(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
