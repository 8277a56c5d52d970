package com.cytadex.ponderer.interfaces.model;

import javax.annotation.Nullable;

import net.minecraft.class_2487;
import net.minecraft.class_2522;

/**
 * Parses size-limited SNBT payloads and strips block-entity keys that must not be restored.
 */
public final class DataSanitizer {

    /**
     * 256 × 1024 characters. Longer inputs are rejected before any parsing is attempted.
     */
    public static final int DEFAULT_MAX_SNBT_CHARS = 262_144;

    private DataSanitizer() {}

    /** Parse outcome: {@code ok} == tag present; {@code error} is set when the input was rejected. */
    public record Parsed(@Nullable class_2487 tag, @Nullable String error) {
        public boolean ok() {
            return this.tag != null;
        }
    }

    public static Parsed parseBlockEntityNbt(@Nullable String snbt, int maxChars) {
        var parsed = parse(snbt, maxChars);
        if (parsed.tag != null) {
            stripBlockEntityHazards(parsed.tag);
        }
        return parsed;
    }

    public static Parsed parse(@Nullable String snbt, int maxChars) {
        // A blank input yields neither tag nor error, so callers can tell "nothing supplied" from
        // "rejected".
        if (snbt == null || snbt.isBlank()) {
            return new Parsed(null, null);
        }
        // Checked before parsing so oversized input never reaches the parser.
        if (snbt.length() > maxChars) {
            return new Parsed(null, "SNBT exceeds " + maxChars + " characters (" + snbt.length() + ")");
        }
        // Any parser exception becomes an error result, so bad input never makes this method
        // throw.
        try {
            return new Parsed(class_2522.method_10718(snbt), null);
        } catch (Exception ex) {
            return new Parsed(null, "invalid SNBT: " + ex.getMessage());
        }
    }

    /**
     * Edits the tag in place. parseBlockEntityNbt calls it only when parsing produced a tag.
     */
    public static void stripBlockEntityHazards(class_2487 tag) {
        // Loot table references.
        tag.method_10551("LootTable");
        tag.method_10551("LootTableSeed");
        // Absolute position.
        tag.method_10551("x");
        tag.method_10551("y");
        tag.method_10551("z");
    }
}
