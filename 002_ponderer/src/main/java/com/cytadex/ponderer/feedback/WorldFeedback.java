/*
 * Shows short-lived action-bar hints while a world is loaded and no screen is open. Hints are
 * keyed by id, each with a priority and an expiry measured on a counter that tick advances, so
 * tick must run once per client tick. tick also resets pick state on a world change and renews
 * state-driven hints with a two-tick lifetime. Each tick it displays the first highest-priority
 * hint. release blanks the overlay only if it still shows the text this class last set.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.interfaces.capture.InterfaceCapture;
import com.cytadex.ponderer.mixin.GuiFeedbackAccessor;
import com.cytadex.ponderer.ui.CoordPickState;
import com.cytadex.ponderer.ui.NbtPickState;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class WorldFeedback {

    private WorldFeedback() {
    }

    private static final Map<String, Hint> hints = new LinkedHashMap<>();
    private static Object world;
    private static int ticks;
    private static class_2561 displayed;

    /**
     * The expiry is absolute: if the counter is 500 and ticks is 40, the hint lives until 540.
     * Reusing an id replaces the earlier hint.
     */
    public static void hint(String id, class_2561 message, int priority, int ticks) {
        hints.put(id, new Hint(message, priority, WorldFeedback.ticks + ticks));
    }

    public static void clear(String id) {
        hints.remove(id);
    }

    /**
     * An open target screen gets the message as INFO. Otherwise it becomes a priority-100 hint for
     * 40 ticks, which outranks the 60-priority hints below.
     */
    public static void interaction(class_2561 message) {
        var mc = class_310.method_1551();
        if (mc.field_1755 instanceof FeedbackTarget target) {
            target.acceptFeedback(message, FeedbackLevel.INFO);
        } else {
            hint("interaction", message, 100, 40);
        }
    }

    public static void title(class_2561 message) {
        class_310.method_1551().field_1705.method_34004(message);
        class_310.method_1551().field_1705.method_34001(0, 20, 10);
    }

    public static void tick() {
        var mc = class_310.method_1551();
        // Runs the request timeout and connection check on every client tick as well.
        ClientFeedback.tick();

        // Compared by identity, so loading a different world or leaving one drops hints and resets
        // both pick modes.
        if (world != mc.field_1687) {
            hints.clear();
            release(mc);
            world = mc.field_1687;
            NbtPickState.reset();
            CoordPickState.reset();
        }

        ticks++;
        // A hint with an expiry of 540 is removed on the tick the counter reaches 540.
        hints.values().removeIf(hint -> hint.until <= ticks);

        // An open screen or no player drops every hint, including unexpired ones, so they do not
        // come back after the screen closes.
        if (mc.field_1724 == null || mc.field_1755 != null) {
            hints.clear();
            release(mc);
            return;
        }

        if (NbtPickState.isActive()) {
            // A two-tick lifetime renewed every tick keeps the hint only while the state lasts;
            // clear removes it at once when the state ends.
            hint("nbt",
                class_2561.method_43471(NbtPickState.isAwaitingServer()
                    ? "ponderer.ui.nbt_pick.waiting" : "ponderer.ui.nbt_pick.middle_prompt"),
                60, 2);
        } else {
            clear("nbt");
        }
        if (CoordPickState.isActive()) {
            CoordPickState.onClientTick();
        } else {
            clear("coordinates");
        }
        // Shown while observing; cleared once observation stops.
        if (InterfaceCapture.isObserving()) {
            hint("capture", class_2561.method_43471("ponderer.interface.capture.start"), 60, 2);
        } else {
            clear("capture");
        }

        // The first hint with the highest priority wins.
        Hint active = null;
        for (var hint : hints.values()) {
            if (active == null || hint.priority > active.priority) active = hint;
        }

        if (active == null) {
            release(mc);
            return;
        }
        displayed = active.message;
        // Re-sent every tick, so the text stays visible for as long as the hint does.
        mc.field_1705.method_1758(displayed, false);
    }

    private static void release(class_310 mc) {
        var overlay = (GuiFeedbackAccessor) mc.field_1705;
        // The identity check leaves text that other code has put in the overlay untouched.
        if (displayed != null && overlay.ponderer$getOverlayMessage() == displayed) {
            overlay.ponderer$setOverlayMessageTime(0);
        }
        displayed = null;
    }

    private record Hint(class_2561 message, int priority, int until) {
    }
}
