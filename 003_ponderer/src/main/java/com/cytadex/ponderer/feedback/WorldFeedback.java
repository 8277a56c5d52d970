/*
 * Shows short-lived action-bar hints on the client. Hints are keyed by an owner string, so each
 * owner has at most one hint and the highest priority hint is shown. beginTick advances the shared
 * tick counter, expires hints, and drops every hint when the world changes, when there is no
 * player or when a screen is open. tick then shows the winning hint. release hides the overlay
 * only when it still shows the text that this class set.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.bootstrap.launch.ProductFeature;
import com.cytadex.ponderer.bootstrap.launch.ProductFeatures;
import com.cytadex.ponderer.feedback.mixin.GuiFeedbackAccessor;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class WorldFeedback {
    private record Hint(Component message, int priority, int until) {
    }

    private static final Map<String, Hint> hints = new LinkedHashMap<>();
    private static Object world;
    /**
     * Client ticks counted by beginTick; hint expiry times are absolute values on this counter.
     */
    private static int ticks;
    private static Component displayed;

    public static void reset() {
        hints.clear();
        release(Minecraft.getInstance());
        world = null;
    }

    private WorldFeedback() {
    }

    public static void hint(String owner, Component message, int priority, int duration) {
        if (!ProductFeatures.enabled(ProductFeature.FEEDBACK)) return;
        // With ticks at 10 and a duration of 40, until becomes 50, and beginTick removes the hint
        // once the counter reaches 50.
        hints.put(owner, new Hint(message, priority, ticks + duration));
    }

    public static void clear(String owner) {
        hints.remove(owner);
    }

    public static void interaction(Component message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof FeedbackTarget target) {
            target.acceptFeedback(message, FeedbackLevel.INFO);
        } else hint("interaction", message, 100, 40);
    }

    public static void title(Component message) {
        Minecraft.getInstance().gui.setTitle(message);
        // The arguments are fade-in, stay and fade-out times in ticks.
        Minecraft.getInstance().gui.setTimes(0, 20, 10);
    }

    public static void beginTick() {
        Minecraft mc = Minecraft.getInstance();
        ClientFeedback.tick();
        if (world != mc.level) {
            hints.clear();
            release(mc);
            world = mc.level;
        }
        ticks++;
        hints.values().removeIf(hint -> hint.until() <= ticks);
        if (mc.player == null || mc.screen != null) {
            hints.clear();
            release(mc);
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null) return;
        Hint selected = null;
        for (Hint hint : hints.values()) {
            // The strict comparison keeps the earliest inserted of equal-priority hints; replacing
            // an owner's hint keeps its insertion position.
            if (selected == null || hint.priority() > selected.priority()) selected = hint;
        }
        if (selected == null) {
            release(mc);
            return;
        }
        displayed = selected.message();
        mc.gui.setOverlayMessage(displayed, false);
    }

    private static void release(Minecraft mc) {
        // The reference check keeps this code from cutting off action-bar text that some other
        // code set.
        if (displayed != null && mc.gui instanceof GuiFeedbackAccessor gui && gui.ponderer$getOverlayMessage() == displayed) {
            gui.ponderer$setOverlayMessageTime(0);
        }
        displayed = null;
    }
}
