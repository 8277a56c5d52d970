/*
 * Reads a schema-2 interface JSON object into a fresh InterfaceDescriptor tagged with origin
 * schema2. parse walks the target, the top-level menu fields, the slot, data and identity lists,
 * the player block and the context block in turn. readPlayer and readInventoryList fill the
 * descriptor's PlayerContext in place. Every value goes through small typed getters that return
 * null or a fallback on a missing key or a wrong JSON type, so a malformed part is skipped rather
 * than failing the whole parse.
 */
package com.cytadex.ponderer.interfaces.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor.InventoryItem;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor.ItemSpec;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Lenient JSON parser for the schema-2 {@code interface} block (target, slots, data,
 * identitySlots, player and context).
 */
public final class InterfaceDescriptorJson {
    private InterfaceDescriptorJson() {}

    public static InterfaceDescriptor parse(JsonObject root) {
        InterfaceDescriptor d = new InterfaceDescriptor();
        d.origin = "schema2";

        JsonObject target = object(root, "target");
        if (target != null) {
            InterfaceDescriptor.TargetKind kind = InterfaceDescriptor.TargetKind.parse(string(target, "kind"));
            // An unknown or missing kind leaves the descriptor's existing target kind.
            if (kind != null) d.targetKind = kind;
            d.block = string(target, "block");
            readStringMap(object(target, "properties"), d.blockProperties);
            d.nbt = string(target, "nbt");
            // Coordinates are floored, so [1.7,-0.2,3] becomes [1,-1,3].
            d.scenePos = intArray(target, "pos", 3);

            JsonObject hit = object(target, "hit");
            if (hit != null) {
                // The face defaults to up and inside to false, and point needs three numbers or
                // becomes null.
                d.hit = new InterfaceDescriptor.Hit(
                        orDefault(string(hit, "face"), "up"),
                        doubleArray(hit, "point", 3),
                        bool(hit, "inside", false));
            }
            d.item = item(target.get("item"));
            d.itemMode = InterfaceDescriptor.ItemMode.parse(string(target, "mode"));
            // Any hand other than off, in any case, maps to main.
            d.hand = "off".equalsIgnoreCase(string(target, "hand")) ? "off" : "main";
        }

        d.menuType = string(root, "menuType");
        d.extraData = string(root, "extraData");
        // string() turns blank into null, so this re-check restores an explicit empty string;
        // whitespace-only values stay null.
        if (root.has("extraData") && root.get("extraData").isJsonPrimitive()
                && root.get("extraData").getAsString().isEmpty()) {
            d.extraData = "";  // an explicit empty string is kept instead of being treated as absent
        }
        d.lookupOrigin = intArray(root, "lookupOrigin", 3);
        d.resolvedStrategy = string(root, "resolvedStrategy");
        d.interaction = InterfaceDescriptor.Interaction.parse(string(root, "interaction"));

        JsonArray slots = array(root, "slots");
        if (slots != null) {
            for (JsonElement e : slots) {
                if (!(e instanceof JsonObject o)) continue;
                Integer index = integer(o, "index");
                InterfaceDescriptor.ItemSpec item = item(o.get("item"));
                // An entry needs a non-negative index and a usable item, so an entry whose item is
                // null or blank is dropped.
                if (index != null && index >= 0 && item != null) {
                    d.slots.add(new InterfaceDescriptor.SlotState(index, item));
                }
            }
        }

        JsonArray data = array(root, "data");
        if (data != null) {
            for (JsonElement e : data) {
                if (!(e instanceof JsonObject o)) continue;
                Integer id = integer(o, "id");
                Integer value = integer(o, "value");
                // Both numbers are rounded on read, so an id of 2.4 becomes 2; a negative id drops
                // the entry.
                if (id != null && id >= 0 && value != null) {
                    d.data.add(new InterfaceDescriptor.DataState(id, value));
                }
            }
        }

        JsonArray identitySlots = array(root, "identitySlots");
        if (identitySlots != null) {
            for (JsonElement e : identitySlots) {
                if (!(e instanceof JsonObject o)) continue;
                String path = string(o, "path");
                String encoding = string(o, "encoding");
                if (path != null && encoding != null) {
                    // role defaults to owner.
                    d.identitySlots.add(new InterfaceDescriptor.IdentitySlot(
                            path, encoding, orDefault(string(o, "role"), "owner")));
                }
            }
        }

        readPlayer(object(root, "player"), d.player);

        JsonObject context = object(root, "context");
        if (context != null) {
            d.updateTag = string(context, "updateTag");
            JsonArray blocks = array(context, "blocks");
            if (blocks != null) {
                for (JsonElement e : blocks) {
                    if (!(e instanceof JsonObject o)) continue;
                    int[] pos = intArray(o, "pos", 3);
                    String block = string(o, "block");
                    // Entries without a three-number pos or a block id are skipped, and their
                    // properties fill the map created just below.
                    if (pos == null || block == null) continue;
                    InterfaceDescriptor.ContextBlock cb = new InterfaceDescriptor.ContextBlock(
                            pos[0], pos[1], pos[2], block, new LinkedHashMap<>(), string(o, "nbt"));
                    readStringMap(object(o, "properties"), cb.properties());
                    d.contextBlocks.add(cb);
                }
            }
        }
        return d;
    }

    private static void readPlayer(@Nullable JsonObject player, InterfaceDescriptor.PlayerContext out) {
        // Only keys that are present overwrite the PlayerContext, with exceptions: identity,
        // gameMode and selectedSlot are always set, falling back to survival and 0 for the last
        // two. The xp fields reset to 0 whenever an xp object exists, and sneaking resets to false
        // whenever a pose exists.
        if (player == null) return;
        out.identity = InterfaceDescriptor.Identity.parse(string(player, "identity"));
        out.gameMode = orDefault(string(player, "gameMode"), "survival");
        JsonObject abilities = object(player, "abilities");
        if (abilities != null && abilities.has("instabuild")) {
            out.instabuild = bool(abilities, "instabuild", false);
        }
        JsonObject xp = object(player, "xp");
        if (xp != null) {
            Integer level = integer(xp, "level");
            out.xpLevel = level == null ? 0 : Math.max(0, level);
            Double progress = number(xp, "progress");
            // Progress clamps to [0,1], so 1.4 becomes 1.0, and the level clamps to at least 0.
            out.xpProgress = progress == null ? 0f : (float) Math.max(0d, Math.min(1d, progress));
        }
        Integer sel = integer(player, "selectedSlot");
        out.selectedSlot = sel == null ? 0 : Math.max(0, Math.min(8, sel));

        JsonObject inventory = object(player, "inventory");
        if (inventory != null) {
            String mode = string(inventory, "mode");
            // A mode of empty (any case) skips every item. Any other or missing mode appends
            // items, armor and offhand to the list.
            if (!"empty".equalsIgnoreCase(mode)) {
                readInventoryList(array(inventory, "items"), null, out.inventory);
                // Armor slot names get an armor: prefix, so slot head becomes armor:head, while
                // main items keep their raw slot string.
                readInventoryList(array(inventory, "armor"), "armor", out.inventory);
                ItemSpec offhand = item(inventory.get("offhand"));
                if (offhand != null) out.inventory.add(new InventoryItem("offhand", offhand));
            }
        }

        JsonObject pose = object(player, "pose");
        if (pose != null) {
            double[] offset = doubleArray(pose, "offset", 3);
            if (offset != null) out.offset = offset;
            Double yaw = number(pose, "yaw");
            Double pitch = number(pose, "pitch");
            if (yaw != null) out.yaw = yaw.floatValue();
            if (pitch != null) out.pitch = pitch.floatValue();
            out.sneaking = bool(pose, "sneaking", false);
        }
    }

    private static void readInventoryList(@Nullable JsonArray array, @Nullable String prefix,
                                          List<InventoryItem> out) {
        if (array == null) return;
        for (JsonElement e : array) {
            if (!(e instanceof JsonObject o)) continue;
            JsonElement slot = o.get("slot");
            ItemSpec item = item(o.get("item"));
            // slot may be any primitive, so the number 5 becomes "5".
            if (slot == null || !slot.isJsonPrimitive() || item == null) continue;
            String name = slot.getAsString();
            out.add(new InventoryItem(prefix == null ? name : prefix + ":" + name, item));
        }
    }

    /** String shorthand or {id,count,components,nbt} object; null when no usable id is given. */
    @Nullable
    static ItemSpec item(@Nullable JsonElement raw) {
        // A string is a bare id passed to ItemSpec.of. An object needs a non-blank id; count
        // defaults to 1 and is rounded, and components is kept as raw JSON.
        if (raw == null || raw.isJsonNull()) return null;
        if (raw instanceof JsonPrimitive p && p.isString()) {
            String id = p.getAsString();
            return id.isBlank() ? null : ItemSpec.of(id);
        }
        if (!(raw instanceof JsonObject o)) return null;
        String id = string(o, "id");
        if (id == null || id.isBlank()) return null;
        Integer count = integer(o, "count");
        JsonElement components = o.get("components");
        return new ItemSpec(id, count == null ? 1 : count, components == null || components.isJsonNull() ? null : components, string(o, "nbt"));
    }

    private static void readStringMap(@Nullable JsonObject object, Map<String, String> out) {
        if (object == null) return;
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Non-primitive values are skipped and primitives stringified, so true becomes "true".
            if (entry.getValue() == null || !entry.getValue().isJsonPrimitive()) continue;
            out.put(entry.getKey(), entry.getValue().getAsString());
        }
    }

    @Nullable
    private static JsonObject object(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e instanceof JsonObject o ? o : null;
    }

    @Nullable
    private static JsonArray array(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e instanceof JsonArray a ? a : null;
    }

    @Nullable
    private static String string(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        // The value is not trimmed, unlike InterfaceStepSpecs.string; blank still becomes null.
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.isBlank() ? null : s;
    }

    @Nullable
    private static Integer integer(JsonObject parent, String key) {
        // Rounds rather than truncating: 2.5 gives 3 and -2.5 gives -2.
        Double d = number(parent, key);
        return d == null ? null : (int) Math.round(d);
    }

    @Nullable
    private static Double number(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (!(e instanceof JsonPrimitive p) || !p.isNumber()) return null;
        return p.getAsDouble();
    }

    private static boolean bool(JsonObject parent, String key, boolean fallback) {
        JsonElement e = parent.get(key);
        if (!(e instanceof JsonPrimitive p) || !p.isBoolean()) return fallback;
        return p.getAsBoolean();
    }

    @Nullable
    private static int[] intArray(JsonObject parent, String key, int size) {
        double[] d = doubleArray(parent, key, size);
        if (d == null) return null;
        int[] out = new int[size];
        for (int i = 0; i < size; i++) out[i] = (int) Math.floor(d[i]);
        return out;
    }

    @Nullable
    private static double[] doubleArray(JsonObject parent, String key, int size) {
        JsonArray a = array(parent, key);
        // Gives null when the array is shorter than size or when any of the first size entries is
        // not a number; extra entries are ignored.
        if (a == null || a.size() < size) return null;
        double[] out = new double[size];
        for (int i = 0; i < size; i++) {
            JsonElement e = a.get(i);
            if (!(e instanceof JsonPrimitive p) || !p.isNumber()) return null;
            out[i] = p.getAsDouble();
        }
        return out;
    }

    private static String orDefault(@Nullable String value, String fallback) {
        return value == null ? fallback : value;
    }
}
