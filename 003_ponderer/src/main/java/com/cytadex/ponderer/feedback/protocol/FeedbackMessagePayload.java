/*
 * A standalone feedback message sent to a player through ServerFeedback.send. It carries a
 * component, a level and an interaction flag. The codec writes the component, then the level as an
 * enum ordinal, then the flag, and the decoder reads them in the same order. Reordering the fields
 * or the FeedbackLevel constants therefore changes the wire format.
 */
package com.cytadex.ponderer.feedback.protocol;

import com.cytadex.ponderer.feedback.FeedbackLevel;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FeedbackMessagePayload(Component message, FeedbackLevel level, boolean interaction)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<FeedbackMessagePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "feedback_message"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FeedbackMessagePayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                ComponentSerialization.STREAM_CODEC.encode(buf, payload.message());
                buf.writeEnum(payload.level());
                buf.writeBoolean(payload.interaction());
            },
            buf -> new FeedbackMessagePayload(
                    ComponentSerialization.STREAM_CODEC.decode(buf),
                    buf.readEnum(FeedbackLevel.class),
                    buf.readBoolean()));

    /**
     * Plain messages default to interaction false.
     */
    public FeedbackMessagePayload(Component message, FeedbackLevel level) {
        this(message, level, false);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
