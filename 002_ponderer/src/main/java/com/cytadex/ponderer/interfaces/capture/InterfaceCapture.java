/*
 * Records which interface the player opens and turns it into a JSON descriptor that is written
 * back into an editor snapshot map. start creates a single static Capture holding a copy of the
 * snapshot and the world at that moment. The hooks (beforeUse, useHand, observeBlockUse,
 * observeBlockEntity, observeFactory, finishFactory and rejectFactory) fill its fields only while
 * isObserving holds. Each tick call either drops, cancels or completes the capture; after 20
 * matching ticks on the recorded window it builds the descriptor with snapshot. finish clears the
 * static state before writing SNAPSHOT_KEY and NOTICE_KEY and calling reopenEditor, so it acts at
 * most once per capture.
 */
package com.cytadex.ponderer.interfaces.capture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.interfaces.model.DataSanitizer;
import com.cytadex.ponderer.interfaces.model.IdentityRemapper;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.sandbox.SandboxScope;
import com.cytadex.ponderer.ui.SnapshotReturnContext;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_433;
import net.minecraft.class_465;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public final class InterfaceCapture {
    public static final String SNAPSHOT_KEY = "_interface_capture";
    public static final String NOTICE_KEY = "_interface_capture_notice";
    /**
     * Upper bound on the extra bytes observeFactory accepts: 1024 * 1024 = 1,048,576; anything
     * longer becomes a too_large rejection instead of being stored.
     */
    public static final int MAX_EXTRA_BYTES = 1024 * 1024;
    /**
     * The one capture in progress, or null; every hook checks it through isObserving, and finish
     * resets it to null.
     */
    private static Capture active;

    /**
     * Mutable state of one capture; window starts at -1 so no window id can match until
     * observeFactory or rejectFactory sets it.
     */
    private static final class Capture {
        final Map<String, String> snapshot;
        final SnapshotReturnContext context;
        final Object world;
        /**
         * Fixed at construction to 60000 ms after creation; tick cancels once the clock reaches
         * it.
         */
        final long deadline = System.currentTimeMillis() + 60000;
        class_2338 pos;
        class_2338 factoryPos;
        /**
         * Count of observeFactory calls for the current window since the last tick;
         * observeBlockEntity records a position only while it is above zero.
         */
        int factoryDepth;
        class_1799 item = class_1799.field_8037;
        String hand = "main";
        class_3917<?> type;
        byte[] extra;
        int window = -1;
        int stableTicks;
        Object screen;
        String error;
        Capture(Map<String, String> s, SnapshotReturnContext c) {
            // The map is copied, so the keys finish adds never reach the caller's map.
            this.snapshot = new HashMap<>(s);
            this.context = c;
            // This world is compared by identity in later hooks and in tick, so events from
            // another world are ignored and a world change drops the capture.
            this.world = class_310.method_1551().field_1687;
        }
    }

    private InterfaceCapture() {}

    public static void start(Map<String, String> snapshot, SnapshotReturnContext context) {
        class_310 mc = class_310.method_1551();
        // Nothing starts without both field_1687 and field_1724, or while SandboxScope is active;
        // a new start replaces any running capture without finishing it.
        if (mc.field_1687 == null || mc.field_1724 == null || SandboxScope.isActive()) {
            return;
        }
        active = new Capture(snapshot, context);
        mc.method_1507(null);
        WorldFeedback.hint("capture", class_2561.method_43471("ponderer.interface.capture.start"), 60, 2);
    }

    public static boolean isObserving() {
        // Hooks act only on the render thread and outside sandbox scope, so calls from anywhere
        // else leave the capture untouched.
        return active != null && RenderSystem.isOnRenderThread() && !SandboxScope.isActive();
    }

    public static void beforeUse() {
        if (!isObserving()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Once a window is known, or while field_1755 is not null, earlier target data is kept;
        // otherwise a new use clears pos, factoryPos and item so targets from a previous click
        // don't carry over.
        if (mc.field_1724 == null || mc.field_1755 != null || active.window >= 0) {
            return;
        }
        active.pos = null;
        active.factoryPos = null;
        active.item = class_1799.field_8037;
    }

    public static void useHand(class_1268 hand) {
        if (!isObserving() || active.window >= 0) {
            return;
        }
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        // field_5810 maps to "off" and any other hand to "main".
        active.hand = hand == class_1268.field_5810 ? "off" : "main";
        active.item = player.method_5998(hand).method_7972();
    }

    public static void observeBlockUse(class_1937 level, class_3965 hit, boolean consumed) {
        // Only a consumed use in the captured world, before any window is known, sets the click
        // position.
        if (!isObserving() || level != active.world || !consumed || active.window >= 0) {
            return;
        }
        active.pos = hit.method_17777().method_10062();
    }

    public static void observeBlockEntity(Object level, class_2338 pos, @Nullable class_2586 entity) {
        // Only the first non-null block entity seen during a factory call is kept; later ones are
        // ignored until observeFactory switches to a different window.
        if (!isObserving() || level != active.world || active.factoryDepth <= 0 || active.factoryPos != null || entity == null) {
            return;
        }
        active.factoryPos = pos.method_10062();
    }

    public static void finishFactory(int window) {
        // Decrements only for the matching window and never below zero, so an unmatched finish
        // call has no effect.
        if (isObserving() && active.window == window && active.factoryDepth > 0) {
            active.factoryDepth--;
        }
    }

    public static void rejectFactory(int window, String reason) {
        if (!isObserving()) {
            return;
        }
        // Setting window as well as error stops the target hooks from changing anything, and the
        // next tick finishes with reason as the notice.
        active.window = window;
        active.error = reason;
    }

    public static void observeFactory(class_3917<?> type, int window, @Nullable byte[] extra) {
        if (!isObserving()) {
            return;
        }
        // Oversized data is rejected before any state changes; 1,048,577 bytes fails, while
        // exactly 1,048,576 passes.
        if (extra != null && extra.length > MAX_EXTRA_BYTES) {
            rejectFactory(window, "ponderer.interface.capture.too_large");
            return;
        }
        // A new window id resets depth and factoryPos, so a block entity seen for an earlier
        // window can't attach to this one.
        if (active.window != window) {
            active.factoryDepth = 0;
            active.factoryPos = null;
        }
        active.factoryDepth++;
        // A repeated open of the same window without extra data keeps the extra data already captured.
        if (active.window == window && active.extra != null && extra == null) {
            return;
        }
        // Any accepted open restarts the stability count, so the 20 ticks are counted from the
        // latest open; clone keeps the stored bytes apart from the caller's array.
        active.type = type;
        active.window = window;
        active.extra = extra == null ? null : extra.clone();
        active.stableTicks = 0;
    }

    public static void tick() {
        // Read into a local because finish sets active to null partway through this method.
        Capture capture = active;
        if (capture == null) {
            return;
        }
        // Factory depth only counts within a single tick.
        capture.factoryDepth = 0;
        class_310 mc = class_310.method_1551();
        // A changed world or a missing player drops the capture silently, without reopening the
        // editor.
        if (mc.field_1687 != capture.world || mc.field_1724 == null) {
            active = null;
            return;
        }
        if (capture.error != null) {
            finish(null, capture.error);
            return;
        }
        // A timeout, or field_1755 being a class_433, cancels the capture.
        if (System.currentTimeMillis() >= capture.deadline || mc.field_1755 instanceof class_433) {
            finish(null, "ponderer.interface.capture.cancelled");
            return;
        }
        // Waits until field_1755 is a class_465 whose method_17577().field_7763 equals the
        // captured window; if such a screen was seen before, its absence now cancels.
        if (!(mc.field_1755 instanceof class_465<?> screen) || screen.method_17577().field_7763 != capture.window) {
            if (capture.screen != null) {
                finish(null, "ponderer.interface.capture.cancelled");
            }
            return;
        }
        capture.screen = screen;
        // With stableTicks at 0 after observeFactory, matching ticks one to nineteen return here
        // and the twentieth builds the descriptor.
        if (++capture.stableTicks < 20) {
            return;
        }
        // A RuntimeException while building is logged and reported as failed, so the editor still
        // reopens.
        try {
            finish(snapshot(capture, screen), "ponderer.interface.capture.done");
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("[Ponderer] Interface capture failed", e);
            finish(null, "ponderer.interface.capture.failed");
        }
    }

    private static void finish(@Nullable JsonObject descriptor, String notice) {
        Capture capture = active;
        // active is cleared first, so the next tick or any hook finds no capture.
        active = null;
        WorldFeedback.clear("capture");
        if (capture == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // On cancel or failure only NOTICE_KEY is written; any SNAPSHOT_KEY value already in the
        // copied map stays.
        if (descriptor != null) {
            capture.snapshot.put(SNAPSHOT_KEY, descriptor.toString());
        }
        capture.snapshot.put(NOTICE_KEY, notice);
        // method_7346 runs only while field_7512.field_7763 still equals the captured window.
        if (mc.field_1724 != null && mc.field_1724.field_7512.field_7763 == capture.window) {
            mc.field_1724.method_7346();
        }
        capture.context.reopenEditor(capture.snapshot);
    }

    /**
     * Builds the schema 2 descriptor: the menu type id, optional Base64 extra data, and a target
     * chosen in the order block, item, plain menu. It then adds non-empty slots whose field_7871
     * is not the player's method_31548(), and the selected slot, game mode and xp.
     */
    private static JsonObject snapshot(Capture capture, class_465<?> screen) {
        class_310 mc = class_310.method_1551();
        JsonObject root = new JsonObject();
        root.addProperty("schema", 2);
        root.addProperty("interaction", "view");
        root.addProperty("menuType", class_7923.field_41187.method_10221(capture.type).toString());
        if (capture.extra != null) {
            root.addProperty("extraData", Base64.getEncoder().encodeToString(capture.extra));
        }
        JsonObject target = new JsonObject();
        root.add("target", target);
        // A factory-derived position outranks an observed click position.
        if (capture.factoryPos != null) {
            // Overwrites pos itself, so the block branch below reads the factory position.
            capture.pos = capture.factoryPos;
        }
        if (capture.pos != null) {
            target.addProperty("kind", "block");
            class_2680 st = mc.field_1687.method_8320(capture.pos);
            target.addProperty("block", class_7923.field_41175.method_10221(st.method_26204()).toString());
            target.add("properties", properties(st));
            JsonArray anchor = new JsonArray();
            anchor.add(capture.pos.method_10263());
            anchor.add(capture.pos.method_10264());
            anchor.add(capture.pos.method_10260());
            root.add("lookupOrigin", anchor);
            class_2586 be = mc.field_1687.method_8321(capture.pos);
            if (be != null) {
                // The block entity data is sanitized and stripped of identity values tied to the
                // player's method_5667 id and name before it is stored as a string; each stripped
                // slot's path, encoding and role goes into identitySlots.
                class_2487 nbt = be.method_38242();
                DataSanitizer.stripBlockEntityHazards(nbt);
                JsonArray identitySlots = new JsonArray();
                for (InterfaceDescriptor.IdentitySlot s : IdentityRemapper.strip(nbt, mc.field_1724.method_5667(),
                        mc.field_1724.method_7334().getName())) {
                    JsonObject e = new JsonObject();
                    e.addProperty("path", s.path());
                    e.addProperty("encoding", s.encoding());
                    e.addProperty("role", s.role());
                    identitySlots.add(e);
                }
                target.addProperty("nbt", nbt.toString());
                root.add("identitySlots", identitySlots);
            }
            JsonObject ctx = new JsonObject();
            JsonArray blocks = new JsonArray();
            // Scans the 3x3x3 cube around the target, skipping the target and any block where
            // method_26215 is true, so at most 26 neighbours are written; e.g. a block at target
            // +(1,0,-1) gets pos [1,0,-1].
            for (class_2338 p : class_2338.method_10097(capture.pos.method_10069(-1, -1, -1), capture.pos.method_10069(1, 1, 1))) {
                if (p.equals(capture.pos)) {
                    continue;
                }
                class_2680 state = mc.field_1687.method_8320(p);
                if (state.method_26215()) {
                    continue;
                }
                JsonObject e = new JsonObject();
                JsonArray offset = new JsonArray();
                offset.add(p.method_10263() - capture.pos.method_10263());
                offset.add(p.method_10264() - capture.pos.method_10264());
                offset.add(p.method_10260() - capture.pos.method_10260());
                e.add("pos", offset);
                e.addProperty("block", class_7923.field_41175.method_10221(state.method_26204()).toString());
                e.add("properties", properties(state));
                blocks.add(e);
            }
            ctx.add("blocks", blocks);
            root.add("context", ctx);
        } else if (!capture.item.method_7960()) {
            target.addProperty("kind", "item");
            target.addProperty("mode", "menu");
            target.addProperty("hand", capture.hand);
            target.add("item", encodeItem(capture.item));
        } else {
            target.addProperty("kind", "menu");
        }
        JsonArray slots = new JsonArray();
        // index is the position in field_7761 and is kept when earlier slots are skipped, so the
        // indices can have gaps.
        for (int i = 0; i < screen.method_17577().field_7761.size(); i++) {
            class_1735 slot = screen.method_17577().field_7761.get(i);
            if (slot.field_7871 == mc.field_1724.method_31548() || slot.method_7677().method_7960()) {
                continue;
            }
            JsonObject e = new JsonObject();
            e.addProperty("index", i);
            e.add("item", encodeItem(slot.method_7677()));
            slots.add(e);
        }
        root.add("slots", slots);
        JsonObject player = new JsonObject();
        player.addProperty("selectedSlot", mc.field_1724.method_31548().field_7545);
        player.addProperty("gameMode", mc.field_1761.method_2920().method_8381());
        JsonObject xp = new JsonObject();
        xp.addProperty("level", mc.field_1724.field_7520);
        xp.addProperty("progress", mc.field_1724.field_7510);
        player.add("xp", xp);
        root.add("player", player);
        return root;
    }

    private static JsonObject properties(class_2680 state) {
        JsonObject p = new JsonObject();
        // Each property is keyed by method_11899, and its value is written as the string from
        // propertyName.
        state.method_11656().forEach((property, value) -> p.addProperty(property.method_11899(), propertyName(property, value)));
        return p;
    }

    /**
     * Casts the wildcard value to the property's type T so method_11901 can turn it into a string;
     * callers must pass a value that belongs to this property.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String propertyName(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    private static JsonElement encodeItem(class_1799 stack) {
        JsonObject o = new JsonObject();
        o.addProperty("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
        o.addProperty("count", stack.method_7947());
        // nbt is added only when method_7985 is true, so a plain stack serializes as just id and
        // count.
        if (stack.method_7985()) {
            o.addProperty("nbt", stack.method_7969().toString());
        }
        return o;
    }
}
