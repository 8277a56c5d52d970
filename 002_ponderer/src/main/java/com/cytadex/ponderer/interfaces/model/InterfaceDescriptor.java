package com.cytadex.ponderer.interfaces.model;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Schema-2 interface descriptor: the target to open and the captured state to restore in it.
 */
public final class InterfaceDescriptor {

    /** Current schema version of the descriptor pipeline. */
    public static final int SCHEMA = 2;

    public enum TargetKind {
        BLOCK, SCENE_BLOCK, MENU, ITEM, ENTITY;

        @Nullable
        public static TargetKind parse(@Nullable String raw) {
            // Unlike the other parsers, blank or unknown input gives null rather than a default,
            // so callers must check for null.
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

    /** Which item window to open. */
    public enum ItemMode {
        SCREEN, MENU, AUTO;

        public static ItemMode parse(@Nullable String raw) {
            // Blank or unrecognised values fall back to AUTO, the same as null.
            if (raw == null) return AUTO;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "screen" -> SCREEN;
                case "menu" -> MENU;
                default -> AUTO;
            };
        }
    }

    /** Identity written into the identity slots when the interface is opened. */
    public enum Identity {
        VIEWER_OWNER, VIEWER_GUEST, UNOWNED;

        public static Identity parse(@Nullable String raw) {
            // Any unrecognised value, including "viewer_owner", maps to VIEWER_OWNER.
            if (raw == null) return VIEWER_OWNER;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "viewer_guest" -> VIEWER_GUEST;
                case "unowned" -> UNOWNED;
                default -> VIEWER_OWNER;
            };
        }
    }

    /** Interaction level; anything other than "view" parses as TRY. */
    public enum Interaction {
        VIEW, TRY;

        public static Interaction parse(@Nullable String raw) {
            // Input is trimmed and compared case-insensitively, so " VIEW " also selects VIEW.
            // Null gives TRY.
            return raw != null && "view".equals(raw.trim().toLowerCase(Locale.ROOT)) ? VIEW : TRY;
        }
    }

    /**
     * An item id and count (at least 1), with optional structured components or legacy NBT.
     */
    public record ItemSpec(String id, int count, @Nullable JsonElement components,
                           @Nullable String legacyNbt) {
        /**
         * Clamps the count, so 0 or -5 becomes 1.
         */
        public ItemSpec { count = Math.max(1, count); }
        public static ItemSpec of(String id) { return new ItemSpec(id, 1, null, null); }
    }

    /** Where the captured screen was clicked on its target block. */
    public record Hit(String face, @Nullable double[] point, boolean inside) {}

    /** One slot of captured menu contents. */
    public record SlotState(int index, ItemSpec item) {}

    /** One menu data value. */
    public record DataState(int id, int value) {}

    /** One slot of the player's inventory. */
    public record InventoryItem(String slot, ItemSpec item) {}

    /** A neighbour block at an offset from the target. */
    public record ContextBlock(int dx, int dy, int dz, String block,
                               Map<String, String> properties, @Nullable String nbt) {}

    /** One author identity slot touched by identity remapping. encoding: int_array | string | most_least | name. */
    public record IdentitySlot(String path, String encoding, String role) {}

    /** The viewer's player state. */
    public static final class PlayerContext {
        public Identity identity = Identity.VIEWER_OWNER;
        public String gameMode = "survival";
        @Nullable public Boolean instabuild;
        public int xpLevel;
        public float xpProgress;
        public int selectedSlot;
        public final List<InventoryItem> inventory = new ArrayList<>();
        /**
         * The default offset is x +0.5, y 0, z -1.5, with pitch 30 below.
         */
        public double[] offset = {0.5, 0.0, -1.5};
        public float yaw;
        public float pitch = 30f;
        public boolean sneaking;
    }

    public TargetKind targetKind = TargetKind.BLOCK;

    // BLOCK / SCENE_BLOCK
    @Nullable public String block;
    /**
     * LinkedHashMap keeps block properties in insertion order.
     */
    public final Map<String, String> blockProperties = new LinkedHashMap<>();
    /** Block-entity SNBT. */
    @Nullable public String nbt;

    // BLOCK: screen hit
    @Nullable public Hit hit;

    // SCENE_BLOCK: scene-local block position
    @Nullable public int[] scenePos;

    // ITEM
    @Nullable public ItemSpec item;
    public ItemMode itemMode = ItemMode.AUTO;
    public String hand = "main";

    // MENU
    @Nullable public String menuType;
    @Nullable public String extraData;
    /** Lookup block origin. */
    @Nullable public int[] lookupOrigin;
    @Nullable public String resolvedStrategy;

    // Captured state and interaction/rendering configuration.
    public final List<SlotState> slots = new ArrayList<>();
    /**
     * These collection fields are final. Fill them in place rather than replacing them.
     */
    public final List<DataState> data = new ArrayList<>();
    public final List<IdentitySlot> identitySlots = new ArrayList<>();
    public final PlayerContext player = new PlayerContext();
    public final List<ContextBlock> contextBlocks = new ArrayList<>();
    @Nullable public String updateTag;
    public Interaction interaction = Interaction.TRY;
    /** Descriptor origin; defaults to "schema2". */
    public String origin = "schema2";

    public boolean isItemTarget() { return targetKind == TargetKind.ITEM; }
    /**
     * SCENE_BLOCK also counts as a block target.
     */
    public boolean isBlockTarget() {
        return targetKind == TargetKind.BLOCK || targetKind == TargetKind.SCENE_BLOCK;
    }

    @Override
    public String toString() {
        // There is no default branch, so any new TargetKind constant needs a case here to compile.
        var what = switch (targetKind) {
            case BLOCK -> "block " + block;
            // When set, scenePos must hold at least three entries.
            case SCENE_BLOCK -> "scene_block " + (scenePos == null ? "?"
                    : (scenePos[0] + "," + scenePos[1] + "," + scenePos[2]));
            case MENU -> "menu " + menuType;
            case ITEM -> "item " + (item == null ? "?" : item.id()) + " ("
                    + itemMode.name().toLowerCase(Locale.ROOT) + ")";
            case ENTITY -> "entity";
        };
        return what + " [" + origin + "]";
    }
}
