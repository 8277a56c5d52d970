/*
 * Builds an InterfaceDescriptor from a JSON object by reading the target, root-level menu fields,
 * slot and data lists, the player section and context blocks. Each reader is lenient. Wrong types,
 * blank strings and short arrays are treated as absent, invalid list entries are skipped, and the
 * descriptor's defaults stay in place. The small helpers at the bottom do all the type checks:
 * string maps blank text to null, integer rounds, and intArray floors. Numbers are clamped where
 * the descriptor needs a range.
 */
package com.cytadex.ponderer.scene.interfaces;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Parses a Schema 2 interface descriptor from JSON. */
public final class InterfaceDescriptorJson {
    private InterfaceDescriptorJson() {}

    /**
     * Sections that are missing leave their fields at the InterfaceDescriptor defaults. Parsing
     * never throws on a bad shape, only drops the value.
     */
    public static InterfaceDescriptor parse(JsonObject root) {
        InterfaceDescriptor d = new InterfaceDescriptor();
        d.origin = "schema2";
        JsonObject target = object(root, "target");
        if (target != null) {
            InterfaceDescriptor.TargetKind kind = InterfaceDescriptor.TargetKind.parse(string(target, "kind"));
            // An unknown or missing kind keeps the default BLOCK rather than clearing it.
            if (kind != null) d.targetKind = kind;
            d.block = string(target, "block");
            readStringMap(object(target, "properties"), d.blockProperties);
            d.nbt = string(target, "nbt");
            // pos needs at least three numeric entries, and each is floored, so [1.9, -0.5, 3]
            // becomes (1, -1, 3).
            d.scenePos = intArray(target, "pos", 3);
            JsonObject hit = object(target, "hit");
            // A hit object with no usable face gets "up". point is null unless it has three
            // numbers.
            if (hit != null) d.hit = new InterfaceDescriptor.Hit(orDefault(string(hit, "face"), "up"),
                    doubleArray(hit, "point", 3), bool(hit, "inside", false));
            d.item = item(target.get("item"));
            d.itemMode = InterfaceDescriptor.ItemMode.parse(string(target, "mode"));
            // Any hand value other than "off" (any case), including a missing one, selects "main".
            d.hand = "off".equalsIgnoreCase(string(target, "hand")) ? "off" : "main";
        }
        d.menuType = string(root, "menuType");
        d.extraData = string(root, "extraData");
        // string() turns blank text into null, so this restores an explicitly empty extraData
        // string as "". A whitespace-only value such as "  " is not empty and stays null.
        if (root.has("extraData") && root.get("extraData").isJsonPrimitive() && root.get("extraData").getAsString().isEmpty())
            d.extraData = "";
        d.lookupOrigin = intArray(root, "lookupOrigin", 3);
        d.resolvedStrategy = string(root, "resolvedStrategy");
        d.interaction = InterfaceDescriptor.Interaction.parse(string(root, "interaction"));

        JsonArray slots = array(root, "slots");
        if (slots != null) for (JsonElement e : slots) if (e instanceof JsonObject s) {
            Integer index = integer(s, "index");
            InterfaceDescriptor.ItemSpec spec = item(s.get("item"));
            // An entry is dropped when its index is missing, is negative after rounding, or its
            // item fails to parse. Duplicate indices are all kept in input order.
            if (index != null && index >= 0 && spec != null) d.slots.add(new InterfaceDescriptor.SlotState(index, spec));
        }
        JsonArray data = array(root, "data");
        if (data != null) for (JsonElement e : data) if (e instanceof JsonObject entry) {
            Integer id = integer(entry, "id");
            Integer value = integer(entry, "value");
            // The id must be zero or more, but value may be negative.
            if (id != null && id >= 0 && value != null) d.data.add(new InterfaceDescriptor.DataState(id, value));
        }
        JsonArray identitySlots = array(root, "identitySlots");
        if (identitySlots != null) for (JsonElement e : identitySlots) if (e instanceof JsonObject s) {
            String path = string(s, "path");
            String encoding = string(s, "encoding");
            if (path != null && encoding != null)
                d.identitySlots.add(new InterfaceDescriptor.IdentitySlot(path, encoding, orDefault(string(s, "role"), "owner")));
        }
        readPlayer(object(root, "player"), d.player);
        JsonObject context = object(root, "context");
        if (context != null) {
            d.updateTag = string(context, "updateTag");
            JsonArray blocks = array(context, "blocks");
            if (blocks != null) for (JsonElement e : blocks) if (e instanceof JsonObject b) {
                int[] pos = intArray(b, "pos", 3);
                String id = string(b, "block");
                if (pos != null && id != null) {
                    InterfaceDescriptor.ContextBlock block = new InterfaceDescriptor.ContextBlock(
                            pos[0], pos[1], pos[2], id, new LinkedHashMap<>(), string(b, "nbt"));
                    readStringMap(object(b, "properties"), block.properties());
                    d.contextBlocks.add(block);
                }
            }
        }
        return d;
    }

    /**
     * When a player object is present, identity and gameMode are reset from it even if their keys
     * are absent, giving VIEWER_OWNER and "survival".
     */
    private static void readPlayer(@Nullable JsonObject player, InterfaceDescriptor.PlayerContext out) {
        if (player == null) return;
        out.identity = InterfaceDescriptor.Identity.parse(string(player, "identity"));
        out.gameMode = orDefault(string(player, "gameMode"), "survival");
        JsonObject abilities = object(player, "abilities");
        // instabuild is set only when the key exists. A value that is not a boolean becomes false.
        if (abilities != null && abilities.has("instabuild")) out.instabuild = bool(abilities, "instabuild", false);
        JsonObject xp = object(player, "xp");
        if (xp != null) {
            Integer level = integer(xp, "level");
            // The level is rounded and then floored at 0, so -2 gives 0 and 2.6 gives 3.
            out.xpLevel = level == null ? 0 : Math.max(0, level);
            Double progress = number(xp, "progress");
            // progress is clamped into [0, 1]. For example, 1.4 gives 1 and -0.2 gives 0.
            out.xpProgress = progress == null ? 0f : (float) Math.max(0, Math.min(1, progress));
        }
        Integer selected = integer(player, "selectedSlot");
        // The slot is rounded and clamped to 0..8, so 12 gives 8 and -1 gives 0.
        out.selectedSlot = selected == null ? 0 : Math.max(0, Math.min(8, selected));
        JsonObject inventory = object(player, "inventory");
        // A mode of "empty" (any case) skips the whole inventory. A missing mode still reads it.
        if (inventory != null && !"empty".equalsIgnoreCase(string(inventory, "mode"))) {
            readInventoryList(array(inventory, "items"), null, out.inventory);
            // Items are appended in this order: main items, then armor, then offhand. Armor slot
            // names get an "armor:" prefix, so "head" becomes "armor:head".
            readInventoryList(array(inventory, "armor"), "armor", out.inventory);
            var offhand = item(inventory.get("offhand"));
            if (offhand != null) out.inventory.add(new InterfaceDescriptor.InventoryItem("offhand", offhand));
        }
        JsonObject pose = object(player, "pose");
        if (pose != null) {
            double[] offset = doubleArray(pose, "offset", 3);
            // The offset is replaced only when three numbers are present. Otherwise the default
            // position stays.
            if (offset != null) out.offset = offset;
            Double yaw = number(pose, "yaw"), pitch = number(pose, "pitch");
            if (yaw != null) out.yaw = yaw.floatValue();
            if (pitch != null) out.pitch = pitch.floatValue();
            // When a pose object is present but lacks sneaking, this resets sneaking to false.
            out.sneaking = bool(pose, "sneaking", false);
        }
    }

    private static void readInventoryList(@Nullable JsonArray items, @Nullable String prefix,
            List<InterfaceDescriptor.InventoryItem> out) {
        if (items == null) return;
        for (JsonElement e : items) if (e instanceof JsonObject entry) {
            JsonElement slot = entry.get("slot");
            var spec = item(entry.get("item"));
            if (slot != null && slot.isJsonPrimitive() && spec != null) {
                // slot may be a string or a number primitive. Its text form is used as the slot
                // name.
                String slotName = slot.getAsString();
                out.add(new InterfaceDescriptor.InventoryItem(prefix == null ? slotName : prefix + ":" + slotName, spec));
            }
        }
    }

    /**
     * Accepts either a bare id string, which gives count 1, or an object with id, count,
     * components and nbt. A blank or missing id, null, or any other shape gives null.
     */
    @Nullable static InterfaceDescriptor.ItemSpec item(@Nullable JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element instanceof JsonPrimitive primitive && primitive.isString()) {
            String id = primitive.getAsString();
            return id.isBlank() ? null : InterfaceDescriptor.ItemSpec.of(id);
        }
        if (element instanceof JsonObject o) {
            String id = string(o, "id");
            if (id == null || id.isBlank()) return null;
            Integer count = integer(o, "count");
            JsonElement components = o.get("components");
            // count is rounded, and ItemSpec then raises anything below 1 to 1. components is kept
            // as raw JSON.
            return new InterfaceDescriptor.ItemSpec(id, count == null ? 1 : count,
                    components == null || components.isJsonNull() ? null : components, string(o, "nbt"));
        }
        return null;
    }

    private static void readStringMap(@Nullable JsonObject object, Map<String, String> out) {
        if (object == null) return;
        // Values that are not primitives are skipped. Numbers and booleans are stored as their
        // text, and a later key overwrites an earlier one.
        for (var entry : object.entrySet()) if (entry.getValue() != null && entry.getValue().isJsonPrimitive())
            out.put(entry.getKey(), entry.getValue().getAsString());
    }

    @Nullable private static JsonObject object(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e instanceof JsonObject o ? o : null;
    }

    @Nullable private static JsonArray array(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e instanceof JsonArray a ? a : null;
    }

    @Nullable private static String string(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        // Number and boolean primitives are accepted and returned as their text. Blank text counts
        // as absent.
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String value = e.getAsString();
        return value.isBlank() ? null : value;
    }

    @Nullable private static Integer integer(JsonObject parent, String key) {
        Double value = number(parent, key);
        // Rounds half up: 2.5 gives 3 and -2.5 gives -2. Numeric strings such as "5" are rejected,
        // because number() accepts only JSON numbers.
        return value == null ? null : (int) Math.round(value);
    }

    @Nullable private static Double number(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e instanceof JsonPrimitive p && p.isNumber() ? p.getAsDouble() : null;
    }

    private static boolean bool(JsonObject parent, String key, boolean fallback) {
        JsonElement e = parent.get(key);
        // A string "true" is not a boolean primitive, so it yields the fallback.
        return e instanceof JsonPrimitive p && p.isBoolean() ? p.getAsBoolean() : fallback;
    }

    @Nullable private static int[] intArray(JsonObject parent, String key, int size) {
        double[] values = doubleArray(parent, key, size);
        if (values == null) return null;
        int[] result = new int[size];
        // Floors rather than rounds, unlike integer(). For example, 2.9 gives 2 and -0.1 gives -1.
        for (int i = 0; i < size; i++) result[i] = (int) Math.floor(values[i]);
        return result;
    }

    @Nullable private static double[] doubleArray(JsonObject parent, String key, int size) {
        JsonArray values = array(parent, key);
        // Elements past the requested size are ignored. A shorter array, or any non-number among
        // the first size elements, rejects the whole array.
        if (values == null || values.size() < size) return null;
        double[] result = new double[size];
        for (int i = 0; i < size; i++) {
            JsonElement e = values.get(i);
            if (!(e instanceof JsonPrimitive p) || !p.isNumber()) return null;
            result[i] = p.getAsDouble();
        }
        return result;
    }

    private static String orDefault(@Nullable String value, String fallback) { return value == null ? fallback : value; }
}
