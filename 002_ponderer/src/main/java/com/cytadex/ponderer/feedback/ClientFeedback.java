/*
 * Wraps request packets with a random id and remembers which feedback-capable screen was open when
 * each was sent. While a response payload is handled, that request is marked as receiving, so
 * result queues notices on it instead of showing them. On the completing response the queued
 * notices are joined with newlines, given the highest-ordinal level among them, and delivered. All
 * state is static: a connection change clears it, and tick drops requests older than two minutes.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.network.FeedbackPackets;
import com.cytadex.ponderer.network.FeedbackRequestPayload;
import com.cytadex.ponderer.network.FeedbackResponsePayload;
import com.cytadex.ponderer.network.compat.CustomPacketPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Tracks feedback requests sent to the server. Results that arrive while a request is
 * being handled are collected and, once the request completes, delivered together to the
 * screen that issued it, or to chat if that screen cannot show feedback.
 */
public final class ClientFeedback  {

    private ClientFeedback() {
    }

    /**
     * Insertion-ordered pending requests by id. Entries leave on completion, on a connection
     * change, or after 120 seconds.
     */
    private static final Map<UUID, Request> requests = new LinkedHashMap<>();
    /**
     * Last connection seen by tick. It is compared by identity, so any new connection object
     * discards all pending requests.
     */
    private static Object connection;
    /**
     * Request whose response is being handled, or null outside receive. It redirects result,
     * responseScreen and continueOn.
     */
    private static Request receiving;

    /**
     * Packets not classed as requests pass through unchanged. A screen that is not a
     * FeedbackTarget is stored as null, so deliver later falls back to chat.
     */
    public static CustomPacketPayload request(CustomPacketPayload packet) {
        if (!FeedbackPackets.isRequest(packet)) return packet;
        tick();
        var id = UUID.randomUUID();
        var screen = class_310.method_1551().field_1755;
        requests.put(id, new Request(screen instanceof FeedbackTarget ? screen : null));
        return new FeedbackRequestPayload(id, packet);
    }

    /**
     * Ids that are unknown, expired or from an old connection are ignored. The previous receiving
     * value is restored in finally, so nested calls unwind correctly.
     */
    public static void receive(FeedbackResponsePayload payload) {
        tick();
        var request = requests.get(payload.requestId());
        if (request == null) return;
        var previous = receiving;
        receiving = request;
        try {
            if (payload.payload() != null) FeedbackPackets.handleResponse(payload.payload());
            // Partial responses keep the request open. Two payloads with complete false followed
            // by one with complete true deliver once, at the end.
            if (!payload.complete()) return;
            requests.remove(payload.requestId());
            if (request.notices.isEmpty()) return;
            var message = class_2561.method_43473();
            var level = FeedbackLevel.INFO;
            for (var notice : request.notices) {
                // Adds a newline only between notices: notices "A" then "B" give "A\nB". Blank
                // notices never reach the list, so the first one gets no leading newline.
                if (!message.getString().isEmpty()) message = message.method_27661().method_27693("\n");
                message = message.method_27661().method_10852(notice.message);
                // Keeps the highest ordinal, so INFO, WARNING and SUCCESS together give WARNING.
                if (notice.level.ordinal() > level.ordinal()) level = notice.level;
            }
            deliver(request.screen, message, level);
        } finally {
            receiving = previous;
        }
    }

    /**
     * While receiving, returns the request's own screen, which may be null. Otherwise it returns
     * the screen that is open now.
     */
    public static class_437 responseScreen() {
        return receiving == null ? class_310.method_1551().field_1755 : receiving.screen;
    }

    public static boolean hasRequest() {
        return receiving != null;
    }

    /** Called when a response handler transitions to a new screen. If the successor is a
     * FeedbackTarget, the collected feedback of this request is delivered to it instead. */
    public static void continueOn(class_437 successor) {
        if (receiving != null && successor instanceof FeedbackTarget) {
            receiving.screen = successor;
        }
    }

    /**
     * Null or blank messages are dropped. Inside receive they queue for combined delivery;
     * otherwise they are shown at once.
     */
    public static void result(class_2561 message, FeedbackLevel level) {
        if (message == null || message.getString().isBlank()) return;
        if (receiving != null) receiving.notices.add(new Notice(message, level));
        else deliver(class_310.method_1551().field_1755, message, level);
    }

    /**
     * A null or non-target screen sends the text to chat, and the level is then lost.
     */
    public static void deliver(class_437 screen, class_2561 message, FeedbackLevel level) {
        if (screen instanceof FeedbackTarget target) target.acceptFeedback(message, level);
        else chat(message);
    }

    /**
     * Drops the message when there is no local player.
     */
    public static void chat(class_2561 message) {
        var player = class_310.method_1551().field_1724;
        if (player != null) player.method_7353(message, false);
    }

    /**
     * Also runs from request, receive and WorldFeedback.tick. Once a request is more than 120,000
     * ms old, a later response to it is ignored.
     */
    public static void tick() {
        var current = class_310.method_1551().method_1562();
        if (connection != current) {
            requests.clear();
            connection = current;
        }
        requests.values().removeIf(request -> System.currentTimeMillis() - request.started > 120_000);
    }

    private static final class Request {
        class_437 screen;
        /**
         * Start time in milliseconds, read by tick for the two-minute timeout.
         */
        final long started = System.currentTimeMillis();
        final ArrayList<Notice> notices = new ArrayList<>();

        Request(class_437 screen) {
            this.screen = screen;
        }
    }

    private record Notice(class_2561 message, FeedbackLevel level) {
    }
}
