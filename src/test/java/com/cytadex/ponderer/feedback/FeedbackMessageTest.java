package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.network.FeedbackMessageHandler;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import io.netty.buffer.Unpooled;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A feedback message as the server sends it, read off the wire and handled on the client. */
class FeedbackMessageTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    private static FeedbackMessagePayload overTheWire(FeedbackMessagePayload payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        FeedbackMessagePayload.CODEC.encode(buf, payload);
        return FeedbackMessagePayload.CODEC.decode(buf);
    }

    @Test
    void serverMessageReachesTheClientScreenWithItsLevel() {
        /** A screen that takes feedback in place of the chat (a local class, so test discovery does not load Screen). */
        final class TargetScreen extends Screen implements FeedbackTarget {
            final List<String> received = new ArrayList<>();

            TargetScreen() {
                super(Component.literal("target"));
            }

            @Override
            public void acceptFeedback(Component message, FeedbackLevel level) {
                received.add(level + " " + message.getString()
                        + (message.getStyle().getColor() != null ? " " + message.getStyle().getColor() : ""));
            }
        }

        TargetScreen screen = new TargetScreen();
        // Cast through Object: verifying this class must load no mixin target (Screen) before the boot.
        Minecraft.getInstance().setScreen((Screen) (Object) screen);
        try {
            FeedbackMessageHandler.handle(overTheWire(new FeedbackMessagePayload(
                    Component.translatable("ponderer.cmd.push.upload_ok", "demo:gears"), FeedbackLevel.SUCCESS)));
            // An interaction message is shown tinted red, at info level.
            FeedbackMessageHandler.handle(overTheWire(new FeedbackMessagePayload(
                    Component.literal("Too far away"), FeedbackLevel.ERROR, true)));
            assertEquals(List.of("SUCCESS Uploaded demo:gears to the server",
                    "INFO Too far away " + net.minecraft.network.chat.TextColor.fromLegacyFormat(ChatFormatting.RED)),
                    screen.received);
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
    }
}
