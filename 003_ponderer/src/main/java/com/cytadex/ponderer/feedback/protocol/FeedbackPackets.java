/*
 * Registry of the inner payload types that may travel inside request and response envelopes.
 * install swaps in immutable copies of both lists through one volatile field, so readers see
 * either the old pair or the new pair. On the wire, an inner payload is written as its entry's
 * varint index in the list, followed by that entry's codec output. Both sides must therefore
 * install the same lists in the same order. Until install runs, both lists are empty, so nothing
 * counts as a request or a response.
 */
package com.cytadex.ponderer.feedback.protocol;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FeedbackPackets {
    public record Entry<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec
    ) {
        @SuppressWarnings("unchecked")
        void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            // The unchecked cast holds because callers pick this entry by matching the payload's
            // type first.
            codec.encode(buf, (T) payload);
        }
    }

    private record Registry(List<Entry<?>> requests, List<Entry<?>> responses) {
    }

    private static volatile Registry registry = new Registry(List.of(), List.of());

    public static void install(List<Entry<?>> requests, List<Entry<?>> responses) {
        registry = new Registry(List.copyOf(requests), List.copyOf(responses));
    }

    private FeedbackPackets() {
    }

    public static boolean isResponse(CustomPacketPayload payload) {
        return registry.responses().stream().anyMatch(entry -> entry.type().equals(payload.type()));
    }

    public static boolean isRequest(CustomPacketPayload payload) {
        return registry.requests().stream().anyMatch(entry -> entry.type().equals(payload.type()));
    }

    private static void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload, List<Entry<?>> entries) {
        for (int i = 0; i < entries.size(); i++) {
            Entry<?> entry = entries.get(i);
            if (entry.type().equals(payload.type())) {
                // For requests [A, B], a B payload writes index 1 and then B's encoding; the first
                // matching entry wins.
                buf.writeVarInt(i);
                entry.encode(buf, payload);
                return;
            }
        }
        throw new IllegalArgumentException("Unsupported feedback payload: " + payload.type().id());
    }

    private static CustomPacketPayload decode(RegistryFriendlyByteBuf buf, List<Entry<?>> entries) {
        int index = buf.readVarInt();
        // Rejects indexes from a differently ordered or shorter registry before any list access.
        if (index < 0 || index >= entries.size()) {
            throw new IllegalArgumentException("Invalid feedback payload index: " + index);
        }
        return entries.get(index).codec().decode(buf);
    }

    public static void encodeRequest(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        encode(buf, payload, registry.requests());
    }

    public static CustomPacketPayload decodeRequest(RegistryFriendlyByteBuf buf) {
        return decode(buf, registry.requests());
    }

    public static void encodeResponse(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
        encode(buf, payload, registry.responses());
    }

    public static CustomPacketPayload decodeResponse(RegistryFriendlyByteBuf buf) {
        return decode(buf, registry.responses());
    }
}
