/*
 * Routes feedback that the server produces while handling a client packet back to the screen that
 * sent the packet. request wraps each registered request packet in an envelope with a fresh id,
 * and it remembers the open screen if that screen is a FeedbackTarget. receive passes each
 * response's inner payload to the installed handler while that request is marked as receiving. Any
 * result() call made during that time is buffered, and the buffered notices are delivered as one
 * message when the complete response arrives. tick forgets all requests when the connection object
 * changes, and it expires requests after two minutes.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.feedback.protocol.FeedbackPackets;
import com.cytadex.ponderer.feedback.protocol.FeedbackRequestPayload;
import com.cytadex.ponderer.feedback.protocol.FeedbackResponsePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientFeedback {

    private record Notice(Component message, FeedbackLevel level) {
    }

    /**
     * The screen is null when the sender was not a FeedbackTarget, so merged notices for that
     * request go to chat.
     */
    private static final class Request {
        Screen screen;
        final long started = System.currentTimeMillis();
        final ArrayList<Notice> notices = new ArrayList<>();

        Request(Screen screen) {
            this.screen = screen;
        }
    }

    private static final Map<UUID, Request> requests = new LinkedHashMap<>();
    /**
     * Compared only by reference, to detect a new or closed connection.
     */
    private static Object connection;
    /**
     * The request whose response is being handled right now, or null, which makes result() deliver
     * at once.
     */
    private static Request receiving;
    private static Consumer<CustomPacketPayload> responseHandler = ignored -> {
    };

    public static AutoCloseable installResponseHandler(Consumer<CustomPacketPayload> handler) {
        responseHandler = handler;
        // The returned closer restores the no-op only if this handler is still the installed one,
        // so a handler installed later stays in place.
        return () -> {
            if (responseHandler == handler) responseHandler = ignored -> {
            };
        };
    }

    public static void resetConnection() {
        requests.clear();
        receiving = null;
        connection = null;
    }

    private ClientFeedback() {
    }

    public static CustomPacketPayload request(CustomPacketPayload packet) {
        // Packets of unregistered types go out unwrapped and are not tracked.
        if (!FeedbackPackets.isRequest(packet)) return packet;
        tick();
        UUID id = UUID.randomUUID();
        Screen screen = Minecraft.getInstance().screen;
        requests.put(id, new Request(screen instanceof FeedbackTarget ? screen : null));
        return new FeedbackRequestPayload(id, packet);
    }

    public static void receive(FeedbackResponsePayload response) {
        tick();
        // Unknown ids are ignored, which covers responses to requests cleared by a reset, a
        // connection change or the two-minute expiry.
        Request request = requests.get(response.requestId());
        if (request == null) return;
        // The previous value is saved and restored in finally, so a nested receive does not lose
        // the outer request.
        Request previous = receiving;
        receiving = request;
        try {
            if (response.payload() != null) responseHandler.accept(response.payload());
            if (response.complete()) {
                requests.remove(response.requestId());
                if (!request.notices.isEmpty()) {
                    // Notices are joined with newlines and take the highest level by ordinal; for
                    // example, an INFO "a" followed by a later-ordinal notice "b" gives "a\nb" at
                    // the later level.
                    Component combined = Component.empty();
                    FeedbackLevel level = FeedbackLevel.INFO;
                    for (Notice notice : request.notices) {
                        if (!combined.getString().isEmpty()) combined = combined.copy().append("\n");
                        combined = combined.copy().append(notice.message());
                        if (notice.level().ordinal() > level.ordinal()) level = notice.level();
                    }
                    deliver(request.screen, combined, level);
                }
            }
        } finally {
            receiving = previous;
        }
    }

    public static Screen responseScreen() {
        return receiving == null ? Minecraft.getInstance().screen : receiving.screen;
    }

    public static boolean hasRequest() {
        return receiving != null;
    }

    public static void continueOn(Screen successor) {
        // Moves pending notices to a screen that replaces the original one during handling.
        if (receiving != null && successor instanceof FeedbackTarget) receiving.screen = successor;
    }

    public static void result(Component message, FeedbackLevel level) {
        // Null or blank messages are dropped rather than buffered or shown.
        if (message == null || message.getString().isBlank()) return;
        if (receiving != null) receiving.notices.add(new Notice(message, level));
        else deliver(Minecraft.getInstance().screen, message, level);
    }

    public static void deliver(Screen screen, Component message, FeedbackLevel level) {
        // A null screen or any screen that is not a FeedbackTarget falls back to chat, which does
        // nothing when there is no local player.
        if (screen instanceof FeedbackTarget target) target.acceptFeedback(message, level);
        else chat(message);
    }

    public static void chat(Component message) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(message, false);
    }

    public static void tick() {
        Object current = Minecraft.getInstance().getConnection();
        if (connection != current) {
            requests.clear();
            connection = current;
        }
        // 120_000 ms is two minutes, measured from when the request was created.
        requests.values().removeIf(request -> System.currentTimeMillis() - request.started > 120_000L);
    }
}
