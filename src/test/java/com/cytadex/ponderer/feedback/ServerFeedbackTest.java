package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.feedback.mixin.GuiFeedbackAccessor;
import com.cytadex.ponderer.feedback.protocol.FeedbackMessagePayload;
import com.cytadex.ponderer.platform.PondererServices;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Feedback the integrated server sends to the local player, carried to the client and shown there. */
class ServerFeedbackTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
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

        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = localPlayerOnTheServer();
        TargetScreen screen = new TargetScreen();
        // Cast through Object: verifying this class must load no mixin target (Screen) before the boot.
        minecraft.setScreen((Screen) (Object) screen);
        try {
            ServerFeedback.send(player, Component.translatable("ponderer.cmd.push.upload_ok", "demo:gears"),
                    FeedbackLevel.SUCCESS);
            // An interaction message is shown tinted red, at info level.
            PondererServices.NETWORK.sendToPlayer(player,
                    new FeedbackMessagePayload(Component.literal("Too far away"), FeedbackLevel.ERROR, true));
            assertEquals(List.of(), screen.received, "delivered on the client thread, at its next tick");
            TestGame.run("tick 1");
            assertEquals(List.of("SUCCESS Uploaded demo:gears to the server",
                    "INFO Too far away " + TextColor.fromLegacyFormat(ChatFormatting.RED)), screen.received);
        } finally {
            minecraft.setScreen(null);
        }
    }

    @Test
    void interactionMessageWithNoScreenOpenIsHintedOnTheActionBar() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(null);
        // Settles the client world first: a world change clears the hints.
        TestGame.run("tick 1");
        PondererServices.NETWORK.sendToPlayer(localPlayerOnTheServer(),
                new FeedbackMessagePayload(Component.literal("Too far away"), FeedbackLevel.ERROR, true));
        TestGame.run("tick 1");
        Component actionBar = ((GuiFeedbackAccessor) (Object) minecraft.gui).ponderer$getOverlayMessage();
        assertEquals("Too far away", actionBar.getString());
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), actionBar.getStyle().getColor());
    }

    private static ServerPlayer localPlayerOnTheServer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }
}
