/*
 * Converts the loose JSON carried by a DSL step into small immutable records for interface steps:
 * slot and ghost writes, data tweens, player context patches, scripted input actions and slot
 * goals. Each public parser reads one group of step fields. It drops malformed entries instead of
 * failing and fills gaps with defaults, and two adapters map older step shapes onto the same
 * records. The player context parser passes the player block through InterfaceDescriptorJson.parse
 * so clamping and item shorthand match the descriptor rules, then keeps only the keys that were
 * present. tweenValue and goalMet are pure helpers evaluated against the parsed records.
 */
package com.cytadex.ponderer.scene.interfaces;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.scene.DslScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Pure parsers turning flat DSL step JSON into typed specs for the UI steps
 * (slots, data, player context, actions and goals).
 */
public final class InterfaceStepSpecs {

    /**
     * No instances: every member is static.
     */
    private InterfaceStepSpecs() {
    }

    // ---- Slots ---------------------------------------------------------

    public record SlotWrite(int index, @Nullable InterfaceDescriptor.ItemSpec item,
                            @Nullable Integer expectX, @Nullable Integer expectY) {
    }

    /**
     * kind is "item" when the JSON omits it, and id is never null because both slots() and
     * fromLegacyChangeSlot skip entries without one.
     */
    public record GhostWrite(int index, String kind, String id) {
    }

    /**
     * In slots() replace is true only when the step sets it explicitly; the legacy adapter always
     * sets it.
     */
    public record Slots(List<SlotWrite> slots, List<GhostWrite> ghosts, boolean replace) {
    }

    /** Slots as {index,item,expect{x,y}}, ghosts as {index,ingredient{id,kind}}, plus replace. */
    public static Slots slots(DslScene.DslStep step) {
        List<SlotWrite> slots = new ArrayList<>();
        List<GhostWrite> ghosts = new ArrayList<>();
        if (step.slots != null) {
            for (JsonElement raw : step.slots) {
                if (!raw.isJsonObject()) continue;
                JsonObject o = raw.getAsJsonObject();
                Integer index = integer(o, "index");
                // A missing, non-numeric or negative index drops the entry silently.
                if (index == null || index < 0) continue;
                JsonElement itemRaw = o.get("item");
                // An absent or explicit null item still yields a SlotWrite, carrying a null item;
                // only the index decides whether the entry is kept.
                InterfaceDescriptor.ItemSpec item = itemRaw == null || itemRaw.isJsonNull()
                        ? null
                        : InterfaceDescriptorJson.item(itemRaw);
                // expect is optional, and when present each coordinate is read on its own, so
                // {x:5} gives expectX 5 and expectY null.
                JsonObject expect = o.has("expect") && o.get("expect").isJsonObject()
                        ? o.getAsJsonObject("expect") : null;
                slots.add(new SlotWrite(index, item,
                        expect == null ? null : integer(expect, "x"),
                        expect == null ? null : integer(expect, "y")));
            }
        }
        if (step.ghosts != null) {
            for (JsonElement raw : step.ghosts) {
                if (!raw.isJsonObject()) continue;
                JsonObject o = raw.getAsJsonObject();
                Integer index = integer(o, "index");
                JsonObject ingredient = o.has("ingredient") && o.get("ingredient").isJsonObject()
                        ? o.getAsJsonObject("ingredient") : null;
                String id = ingredient == null ? null : string(ingredient, "id");
                // A ghost needs both a non-negative index and a non-blank ingredient id, unlike a
                // slot write, which survives without an item.
                if (index == null || index < 0 || id == null) continue;
                String kind = string(ingredient, "kind");
                ghosts.add(new GhostWrite(index, kind == null ? "item" : kind, id));
            }
        }
        // Boolean.TRUE.equals makes a null replace count as false.
        return new Slots(slots, ghosts, Boolean.TRUE.equals(step.replace));
    }

    /**
     * Adapter for the legacy {@code change_slot} bindings: item ingredients become slot
     * writes, other kinds become ghosts. The result always replaces.
     */
    public static Slots fromLegacyChangeSlot(@Nullable List<DslScene.InterfaceSlotBinding> bindings) {
        List<SlotWrite> slots = new ArrayList<>();
        List<GhostWrite> ghosts = new ArrayList<>();
        // Null bindings still give an empty, replacing result rather than null.
        if (bindings == null) return new Slots(slots, ghosts, true);
        for (DslScene.InterfaceSlotBinding binding : bindings) {
            if (binding == null || binding.slotIndex == null || binding.slotIndex < 0) continue;
            if (binding.ingredientId == null || binding.ingredientId.isBlank()) continue;
            // Kind is trimmed and lowercased, so " Fluid " becomes "fluid" and goes to ghosts; a
            // blank or missing kind means item.
            String kind = binding.ingredientKind == null || binding.ingredientKind.isBlank()
                    ? "item" : binding.ingredientKind.trim().toLowerCase(Locale.ROOT);
            if ("item".equals(kind)) {
                // Count defaults to 1, and slotX and slotY pass straight through as the expected
                // coordinates.
                slots.add(new SlotWrite(binding.slotIndex, new InterfaceDescriptor.ItemSpec(
                        binding.ingredientId.trim(),
                        binding.itemCount == null ? 1 : binding.itemCount,
                        binding.itemComponents, binding.itemNbt), binding.slotX, binding.slotY));
            } else {
                ghosts.add(new GhostWrite(binding.slotIndex, kind, binding.ingredientId.trim()));
            }
        }
        return new Slots(slots, ghosts, true);
    }

    // ---- Data ----------------------------------------------------------

    public record DataTween(int id, int from, int to) {
    }

    /** {id,from,to} entries; missing from => to (instant). */
    public static List<DataTween> data(DslScene.DslStep step) {
        List<DataTween> out = new ArrayList<>();
        if (step.data == null) return out;
        for (JsonElement raw : step.data) {
            if (!raw.isJsonObject()) continue;
            JsonObject o = raw.getAsJsonObject();
            Integer id = integer(o, "id");
            Integer to = integer(o, "to");
            if (to == null) to = integer(o, "value"); // alias for a settled value
            // An entry needs an id and one of to or value; to wins when both are present.
            if (id == null || to == null) continue;
            Integer from = integer(o, "from");
            // Without from, the tween starts at its target, e.g. {id:0,to:7} gives
            // DataTween(0,7,7), a jump with no interpolation.
            out.add(new DataTween(id, from == null ? to : from, to));
        }
        return out;
    }

    /** Linear tween sample at {@code tick} in [0, duration]; duration 0 => to. */
    public static int tweenValue(DataTween tween, int tick, int duration) {
        // A zero or negative duration, or any tick at or past the end, yields the target; a
        // negative tick is clamped to 0 and so yields from.
        if (duration <= 0 || tick >= duration) return tween.to();
        double t = Math.max(0, tick) / (double) duration;
        // Example: from 0, to 10, duration 4, tick 1 gives t 0.25, and Math.round(2.5) = 3.
        return (int) Math.round(tween.from() + (tween.to() - tween.from()) * t);
    }

    // ---- Context -------------------------------------------------------

    /**
     * Patch fields parsed from a {@code player:} spec with the descriptor's lenient
     * rules: null = key absent (leave state), values = set.
     */
    public record ContextPatch(
            @Nullable String gameMode,
            @Nullable Integer xpLevel,
            @Nullable Float xpProgress,
            @Nullable Integer selectedSlot,
            @Nullable List<InterfaceDescriptor.InventoryItem> inventory
    ) {
    }

    /**
     * Returns an all-null patch when the step has no player block, so nothing is changed.
     */
    public static ContextPatch context(DslScene.DslStep step) {
        JsonObject player = step.player;
        if (player == null) {
            return new ContextPatch(null, null, null, null, null);
        }
        // Reuse the descriptor parser for the exact lenient semantics (item shorthand,
        // inventory modes, clamping), then flag which keys were actually present.
        JsonObject wrapper = new JsonObject();
        wrapper.add("player", player);
        // The parser reads the player block from under a "player" key, hence the wrapper object.
        InterfaceDescriptor parsed = InterfaceDescriptorJson.parse(wrapper);
        JsonObject xp = player.has("xp") && player.get("xp").isJsonObject()
                ? player.getAsJsonObject("xp") : null;
        boolean hasInventory = player.has("inventory");
        // gameMode, xp level and selectedSlot are re-read raw here, so they get neither the
        // descriptor's defaults nor its clamping: a missing gameMode stays null instead of
        // survival, and selectedSlot 12 stays 12. Only xpProgress takes the parsed value, clamped
        // to [0,1]. The inventory list is copied from the parsed descriptor whenever the key
        // exists, whatever its JSON type.
        return new ContextPatch(
                string(player, "gameMode"),
                xp == null ? null : integer(xp, "level"),
                xp != null && xp.has("progress") ? parsed.player.xpProgress : null,
                integer(player, "selectedSlot"),
                hasInventory ? List.copyOf(parsed.player.inventory) : null);
    }

    // ---- Actions -------------------------------------------------------

    public enum ActionKind {
        CLICK, RIGHT_CLICK, QUICK_MOVE, DRAG, SWAP_HOTBAR, THROW, HOVER,
        TYPE_TEXT, PRESS_BUTTON, SCROLL, KEY;

        @Nullable
        public static ActionKind parse(@Nullable String raw) {
            if (raw == null) return null;
            try {
                return ActionKind.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    /** Target/from/to address: slot OR panel-local gui xy OR named widget. */
    public record Target(@Nullable Integer slot, @Nullable double[] gui, @Nullable String widget) {
        /**
         * An address with none of the three parts set is treated as absent by target().
         */
        public boolean isEmpty() {
            return slot == null && gui == null && widget == null;
        }
    }

    public record Action(
            ActionKind kind,
            @Nullable Target target,
            @Nullable Target to,
            int button,          // 0 left | 1 right | 2 middle
            int duration,        // ticks
            boolean cursor,
            @Nullable String key,
            @Nullable String text,
            double scroll,       // -1 when unset
            int hotbar           // 0..8
    ) {
    }

    /** Full action parse; null when {@code action} is missing/unknown. */
    @Nullable
    public static Action action(DslScene.DslStep step) {
        ActionKind kind = ActionKind.parse(step.action);
        if (kind == null) return null;
        // target wins over from; from is consulted only when target is missing or has no usable
        // address.
        Target target = target(step.target);
        if (target == null) target = target(step.from); // legacy drag `from` field
        Target to = target(step.to);
        // An explicit right or middle wins. Any other value, including left or blank, falls back
        // to the right button for RIGHT_CLICK and the left button otherwise.
        int button = switch (step.button == null ? "" : step.button.trim().toLowerCase(Locale.ROOT)) {
            case "right" -> 1;
            case "middle" -> 2;
            default -> kind == ActionKind.RIGHT_CLICK ? 1 : 0;
        };
        // count is 1-based and clamped: count 3 gives hotbar 2, count 0 gives 0, and count 20
        // gives 8.
        int hotbar = step.count == null ? 0 : Math.max(0, Math.min(8, step.count - 1));
        // For SWAP_HOTBAR a numeric key overrides count with the same 1-based clamp; a non-numeric
        // key leaves the value from count.
        if (kind == ActionKind.SWAP_HOTBAR && step.key != null) {
            try {
                hotbar = Math.max(0, Math.min(8, Integer.parseInt(step.key.trim()) - 1));
            } catch (NumberFormatException ignored) {
            }
        }
        // scale carries the scroll amount; without it scroll keeps the -1 sentinel.
        double scroll = step.scale == null ? -1.0 : step.scale.floatValue();
        String text = step.chars;
        // Applies only when no widget target was given; a slot or gui target is replaced entirely
        // by the widget-only one.
        if (kind == ActionKind.PRESS_BUTTON && (target == null || target.widget() == null) && text != null) {
            // `chars` doubles as the widget key for press_button.
            target = new Target(null, null, text);
        }
        // The default length is 20 ticks for DRAG and 10 for every other kind; negative values
        // clamp to 0.
        int duration = step.duration == null ? (kind == ActionKind.DRAG ? 20 : 10)
                : Math.max(0, step.duration);
        // cursor is true unless the step sets it to false explicitly.
        return new Action(kind, target, to, button, duration,
                !Boolean.FALSE.equals(step.cursor), step.key, text, scroll, hotbar);
    }

    /**
     * Adapter for the legacy click steps: a one-shot left or right click at {@code pos:[x,y]}.
     */
    @Nullable
    public static Action fromLegacyClick(DslScene.DslStep step) {
        // Needs at least two non-null coordinates and an action of left or right (trimmed, any
        // case); anything else returns null.
        if (step.pos == null || step.pos.size() < 2 || step.pos.get(0) == null || step.pos.get(1) == null
                || step.action == null) {
            return null;
        }
        int button = switch (step.action.trim().toLowerCase(Locale.ROOT)) {
            case "left" -> 0;
            case "right" -> 1;
            default -> -1;
        };
        if (button < 0) return null;
        Target gui = new Target(null, new double[]{step.pos.get(0).doubleValue(), step.pos.get(1).doubleValue()}, null);
        // The result has zero duration, no cursor, a scroll of 0.0 rather than the -1 sentinel,
        // and hotbar 0.
        return new Action(button == 1 ? ActionKind.RIGHT_CLICK : ActionKind.CLICK,
                gui, null, button, 0, false, null, null, 0.0, 0);
    }

    /**
     * Reads any mix of slot, gui and widget. gui needs an array of at least two primitives, and
     * extra entries are ignored. A string that is not a number leaves gui null. Returns null when
     * none of the three is set.
     */
    @Nullable
    private static Target target(@Nullable JsonObject o) {
        if (o == null) return null;
        Integer slot = integer(o, "slot");
        double[] gui = null;
        if (o.has("gui") && o.get("gui").isJsonArray()) {
            JsonArray arr = o.getAsJsonArray("gui");
            if (arr.size() >= 2 && arr.get(0).isJsonPrimitive() && arr.get(1).isJsonPrimitive()) {
                try {
                    gui = new double[]{arr.get(0).getAsDouble(), arr.get(1).getAsDouble()};
                } catch (NumberFormatException ignored) {
                }
            }
        }
        String widget = string(o, "widget");
        Target t = new Target(slot, gui, widget);
        return t.isEmpty() ? null : t;
    }

    // ---- Goals ---------------------------------------------------------

    public record Goal(int slot, @Nullable String item, int minCount) {
    }

    /** {slot, item?, minCount?(default 1)}; missing slot => null. */
    @Nullable
    public static Goal goal(DslScene.DslStep step) {
        JsonObject o = step.goal;
        if (o == null) return null;
        Integer slot = integer(o, "slot");
        // A negative minCount clamps to 0, which turns the goal into an empty-slot check in
        // goalMet.
        if (slot == null || slot < 0) return null;
        Integer min = integer(o, "minCount");
        return new Goal(slot, string(o, "item"), min == null ? 1 : Math.max(0, min));
    }

    /** Pure goal predicate over an observed slot state (id null = empty slot). */
    public static boolean goalMet(Goal goal, @Nullable String itemId, int count) {
        // A named item must match exactly, while a null item accepts any id.
        if (goal.item() != null && !goal.item().equals(itemId)) return false;
        // minCount 0 requires an empty slot. Otherwise the item must be present with at least
        // minCount, e.g. minCount 4 is met by a count of 4 or more.
        return goal.minCount() == 0 ? (itemId == null || count == 0)
                : (itemId != null && count >= goal.minCount());
    }

    // ---- shared helpers -----------------------------------------------

    @Nullable
    private static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Only JSON numbers count, so the string "3" gives null; getAsInt truncates fractions,
        // turning 2.9 into 2.
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) return null;
        return e.getAsInt();
    }

    @Nullable
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Any primitive is accepted and turned into a string, so 5 becomes "5"; blank gives null,
        // and other values are trimmed.
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isBlank() ? null : s.trim();
    }
}
