/*
 * Carries a reply tied to a request UUID, with an optional payload from the RESPONSES table and a
 * complete flag. On the wire the UUID comes first, then complete, then a presence flag, and the
 * envelope only when the payload is non-null. The decoder reads the fields in exactly that order,
 * so changing the order on one side misaligns every later field.
 */
package com.cytadex.ponderer.network;

import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_2540;
import net.minecraft.class_2960;

public record FeedbackResponsePayload(UUID requestId, @Nullable CustomPacketPayload payload, boolean complete)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<FeedbackResponsePayload> TYPE = new CustomPacketPayload.Type<>(
            new class_2960("ponderer", "feedback_response"));
    public static final StreamCodec<class_2540, FeedbackResponsePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.method_10797(p.requestId());
                buf.writeBoolean(p.complete());
                // The presence flag lets a response carry only its id and completion state; with a
                // null payload the encoding ends after this flag and the decoder returns a null
                // payload.
                buf.writeBoolean(p.payload() != null);
                if (p.payload() != null) FeedbackPackets.encodeResponse(buf, p.payload());
            },
            buf -> {
                UUID id = buf.method_10790();
                boolean complete = buf.readBoolean();
                boolean hasPayload = buf.readBoolean();
                return new FeedbackResponsePayload(id, hasPayload ? FeedbackPackets.decodeResponse(buf) : null,
                        complete);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
