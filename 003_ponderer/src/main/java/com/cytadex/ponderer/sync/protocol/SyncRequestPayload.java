/*
 * Sync request payload registered as ponderer:sync_request, carrying one mode string that is also
 * its whole wire form.
 */
package com.cytadex.ponderer.sync.protocol;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncRequestPayload(String mode) implements CustomPacketPayload {

    /**
     * The no-argument form requests "check" mode.
     */
    public SyncRequestPayload() {
        this("check");
    }

    public static final Type<SyncRequestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "sync_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncRequestPayload> CODEC =
            StreamCodec.of(SyncRequestPayload::encode, SyncRequestPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncRequestPayload payload) {
        // writeUtf and readUtf without a length use the buffer's same default maximum, so both
        // sides accept the same strings.
        buf.writeUtf(payload.mode());
    }

    private static SyncRequestPayload decode(RegistryFriendlyByteBuf buf) {
        return new SyncRequestPayload(buf.readUtf());
    }
}
