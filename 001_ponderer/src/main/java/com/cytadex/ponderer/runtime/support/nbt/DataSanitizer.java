package com.cytadex.ponderer.runtime.support.nbt;

import javax.annotation.Nullable;

import net.minecraft.class_2487;
import net.minecraft.class_2522;

/**
 * Data sanitation for authored block-entity NBT ({@code set_block_entity_nbt}).
 * Size-caps SNBT, strips loot tables, and drops stored block positions.
 */
public final class DataSanitizer {

    /** Default SNBT cap (chars). */
    public static final int DEFAULT_MAX_SNBT_CHARS = 256 * 1024;

    private DataSanitizer() {}

    /** Parse result: non-null {@code tag} on success, else {@code error} says why. */
    public record Parsed(@Nullable class_2487 tag, @Nullable String error) {
        /**
         * Blank input gives neither a tag nor an error. Callers must check error to tell "nothing
         * to apply" apart from a failure.
         */
        public boolean ok() { return tag != null; }
    }

    /**
     * Parse authored block-entity NBT with the standard hardening: size cap, parse,
     * then strip loot tables + positions.
     *
     * @param maxChars SNBT cap; over it returns an error instead of parsing
     */
    public static Parsed parseBlockEntityNbt(@Nullable String snbt, int maxChars) {
        Parsed p = parse(snbt, maxChars);
        // Stripping happens only on success and mutates the parsed tag in place.
        if (p.tag() != null) stripBlockEntityHazards(p.tag());
        return p;
    }

    /** Parse only (no stripping) — for callers that manage hardening themselves. */
    public static Parsed parse(@Nullable String snbt, int maxChars) {
        if (snbt == null || snbt.isBlank()) return new Parsed(null, null); // empty = no-op, not an error
        // The cap is checked before parsing, so oversized text never reaches the parser. The
        // default is 256 * 1024 = 262144 chars.
        if (snbt.length() > maxChars) {
            return new Parsed(null, "SNBT exceeds " + maxChars + " characters (" + snbt.length() + ")");
        }
        try {
            return new Parsed(class_2522.method_10718(snbt), null);
        } catch (Exception ex) {
            return new Parsed(null, "invalid SNBT: " + ex.getMessage());
        }
    }

    /** Remove loot-table seeds/tables and positional fields that don't replay safely. */
    public static void stripBlockEntityHazards(class_2487 tag) {
        tag.method_10551("LootTable");
        tag.method_10551("LootTableSeed");
        tag.method_10551("x");
        tag.method_10551("y");
        tag.method_10551("z");
    }
}
