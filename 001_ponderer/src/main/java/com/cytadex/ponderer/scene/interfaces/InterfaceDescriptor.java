/*
 * Holds a mutable description of an interface to show: what is targeted (a block, a block at a
 * scene position, a menu, an item or an entity), the menu's slots and data values, the player's
 * context and the blocks placed around the target. Every field starts with a default, so a parser
 * can set only what its input provides and leave the rest unchanged. The nested enums turn raw
 * text into constants. All of them except TargetKind fall back to a default constant instead of
 * null. toString sums up the target and origin in one line.
 */
package com.cytadex.ponderer.scene.interfaces;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/** A Schema 2 interface descriptor: target, menu state, player context and surrounding blocks. */
public final class InterfaceDescriptor {
    public static final int SCHEMA = 2;

    public enum TargetKind {
        BLOCK, SCENE_BLOCK, MENU, ITEM, ENTITY;

        /**
         * Matching trims and ignores case, so " Menu " gives MENU. Null, blank or unknown text
         * gives null, and the caller keeps its own default.
         */
        @Nullable public static TargetKind parse(@Nullable String raw) {
            if (raw == null || raw.isBlank()) return null;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "block" -> BLOCK;
                case "scene_block" -> SCENE_BLOCK;
                case "menu" -> MENU;
                case "item" -> ITEM;
                case "entity" -> ENTITY;
                default -> null;
            };
        }
    }

    public enum ItemMode {
        SCREEN, MENU, AUTO;
        /**
         * Null or any unrecognised text gives AUTO, so this never returns null.
         */
        public static ItemMode parse(@Nullable String raw) {
            if (raw == null) return AUTO;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "screen" -> SCREEN;
                case "menu" -> MENU;
                default -> AUTO;
            };
        }
    }

    public enum Identity {
        VIEWER_OWNER, VIEWER_GUEST, UNOWNED;
        /**
         * Null, blank or unknown text all give VIEWER_OWNER, the same value PlayerContext starts
         * with.
         */
        public static Identity parse(@Nullable String raw) {
            if (raw == null) return VIEWER_OWNER;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "viewer_guest" -> VIEWER_GUEST;
                case "unowned" -> UNOWNED;
                default -> VIEWER_OWNER;
            };
        }
    }

    public enum Interaction {
        VIEW, TRY;
        public static Interaction parse(@Nullable String raw) {
            // Only "view" (trimmed, any case) selects VIEW. Null and every other value give TRY.
            return raw != null && "view".equals(raw.trim().toLowerCase(Locale.ROOT)) ? VIEW : TRY;
        }
    }

    public record ItemSpec(String id, int count, @Nullable JsonElement components, @Nullable String legacyNbt) {
        /**
         * The compact constructor raises a count of zero or below to 1, so every spec holds at
         * least one item. For example, count -3 is stored as 1.
         */
        public ItemSpec { count = Math.max(1, count); }
        public static ItemSpec of(String id) { return new ItemSpec(id, 1, null, null); }
    }

    /**
     * point is null when no exact hit position was given. face is kept as raw text.
     */
    public record Hit(String face, @Nullable double[] point, boolean inside) {}
    public record SlotState(int index, ItemSpec item) {}
    public record DataState(int id, int value) {}
    public record InventoryItem(String slot, ItemSpec item) {}
    public record ContextBlock(int dx, int dy, int dz, String block,
                               Map<String, String> properties, @Nullable String nbt) {}
    public record IdentitySlot(String path, String encoding, String role) {}

    /**
     * Player settings start at their defaults: an owner in survival, standing at offset (0.5, 0,
     * -1.5), pitched 30 degrees and not sneaking.
     */
    public static final class PlayerContext {
        public Identity identity = Identity.VIEWER_OWNER;
        public String gameMode = "survival";
        /**
         * instabuild is boxed so that null can stand for "not given", which is different from an
         * explicit false.
         */
        @Nullable public Boolean instabuild;
        public int xpLevel;
        public float xpProgress;
        public int selectedSlot;
        public final List<InventoryItem> inventory = new ArrayList<>();
        public double[] offset = {0.5, 0.0, -1.5};
        public float yaw;
        public float pitch = 30f;
        public boolean sneaking;
    }

    public TargetKind targetKind = TargetKind.BLOCK;
    @Nullable public String block;
    public final Map<String, String> blockProperties = new LinkedHashMap<>();
    @Nullable public String nbt;
    @Nullable public Hit hit;
    @Nullable public int[] scenePos;
    @Nullable public ItemSpec item;
    public ItemMode itemMode = ItemMode.AUTO;
    public String hand = "main";
    @Nullable public String menuType;
    @Nullable public String extraData;
    @Nullable public int[] lookupOrigin;
    @Nullable public String resolvedStrategy;
    public final List<SlotState> slots = new ArrayList<>();
    public final List<DataState> data = new ArrayList<>();
    public final List<IdentitySlot> identitySlots = new ArrayList<>();
    public final PlayerContext player = new PlayerContext();
    public final List<ContextBlock> contextBlocks = new ArrayList<>();
    @Nullable public String updateTag;
    public Interaction interaction = Interaction.TRY;
    /** Where this descriptor came from; shown in toString. */
    public String origin = "schema2";

    public boolean isItemTarget() { return targetKind == TargetKind.ITEM; }
    /**
     * SCENE_BLOCK counts as a block target as well, so block-handling code covers both kinds.
     */
    public boolean isBlockTarget() { return targetKind == TargetKind.BLOCK || targetKind == TargetKind.SCENE_BLOCK; }

    @Override public String toString() {
        String what = switch (targetKind) {
            case BLOCK -> "block " + block;
            // Reads three entries from scenePos, so the array must hold at least three values
            // whenever it is not null.
            case SCENE_BLOCK -> "scene_block " + (scenePos == null ? "?" : scenePos[0] + "," + scenePos[1] + "," + scenePos[2]);
            case MENU -> "menu " + menuType;
            case ITEM -> "item " + (item == null ? "?" : item.id()) + " (" + itemMode.name().toLowerCase(Locale.ROOT) + ")";
            case ENTITY -> "entity";
        };
        return what + " [" + origin + "]";
    }
}
