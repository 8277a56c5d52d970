/*
 * Removes one author's identity from a compound tag and later writes a chosen identity back into
 * the same places. strip walks the tag recursively, replaces each matching UUID or name and
 * records an IdentitySlot with a dotted/indexed path and an encoding tag for each one. apply takes
 * those recorded slots and, through write, splitPath, child and put, navigates the tag again and
 * puts a fresh value in each slot or removes it. apply depends on strip's path format, so slots
 * must come from strip run on the same tree shape.
 */
package com.cytadex.ponderer.interfaces.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_4844;

/**
 * Strips player identity (UUIDs, player-name strings, and {@code most/least} pairs) out of a
 * structured tag and later writes a per-viewer identity back in.
 */
public final class IdentityRemapper {

    /**
     * Encoding tags stored in each IdentitySlot; write picks the value form by comparing against
     * these exact strings, so renaming one breaks slots already recorded.
     */
    public static final String INT_ARRAY = "int_array";
    public static final String STRING = "string";
    public static final String MOST_LEAST = "most_least";
    public static final String NAME = "name";

    /** Stable UUID written for guest viewers. */
    public static final UUID DEMO_OWNER =
            UUID.nameUUIDFromBytes("ponderer:demo_owner".getBytes(StandardCharsets.UTF_8));
    /**
     * Name written into name-encoded slots when the identity is VIEWER_GUEST.
     */
    public static final String DEMO_OWNER_NAME = "Demo";

    /** All-zero UUID written in place of scrubbed author UUIDs. */
    private static final UUID ZERO = new UUID(0L, 0L);

    private IdentityRemapper() {}

    /**
     * Scrubs the author identity from {@code root} in place, recording each slot touched.
     *
     * <p>Recognized shapes: int-array UUIDs, {@code <base>Most/<base>Least} long pairs, string-form
     * UUIDs (case-insensitive) and strings equal to the author's name.
     */
    public static List<InterfaceDescriptor.IdentitySlot> strip(class_2487 root, UUID author,
                                                               @Nullable String authorName) {
        // Slots are appended in traversal order, one per matched value or Most/Least pair.
        var slots = new ArrayList<InterfaceDescriptor.IdentitySlot>();
        stripCompound(root, "", author, authorName, slots);
        return slots;
    }

    private static void stripCompound(class_2487 tag, String path, UUID author,
                                      @Nullable String authorName,
                                      List<InterfaceDescriptor.IdentitySlot> out) {
        // Iterates over a copy of the key set because matched values are rewritten in this same
        // tag during the loop.
        for (var key : new ArrayList<>(tag.method_10541())) {
            var value = tag.method_10580(key);
            var childPath = path.isEmpty() ? key : path + "." + key;

            // A "<base>Most" / "<base>Least" long pair matching the author is a UUID field.
            if (key.endsWith("Most") && value instanceof class_2503 most) {
                // For key "OwnerMost" the base is "Owner", and the partner looked up is
                // "OwnerLeast"; the slot path records the base, not either key.
                var base = key.substring(0, key.length() - "Most".length());
                if (tag.method_10580(base + "Least") instanceof class_2503 least
                        && most.method_10699() == author.getMostSignificantBits()
                        && least.method_10699() == author.getLeastSignificantBits()) {
                    // Pairs are scrubbed as zero longs.
                    tag.method_10544(base + "Most", 0L);
                    tag.method_10544(base + "Least", 0L);
                    out.add(new InterfaceDescriptor.IdentitySlot(
                            path.isEmpty() ? base : path + "." + base, MOST_LEAST, "owner"));
                }
                // Any long ending in "Most" skips stripValue whether or not it matched; its
                // "Least" partner is visited on its own but, being a long, is never replaced
                // there.
                continue;
            }

            // Compounds and lists come back null after being edited in place; only leaf matches
            // return a tag to put under the key.
            var replacement = stripValue(value, childPath, author, authorName, out);
            if (replacement != null) {
                tag.method_10566(key, replacement);
            }
        }
    }

    /**
     * Returns a replacement tag when {@code value} held the author's UUID or name, else null.
     * Compounds and lists are scrubbed in place.
     */
    @Nullable
    private static class_2520 stripValue(class_2520 value, String path, UUID author, @Nullable String authorName,
                                         List<InterfaceDescriptor.IdentitySlot> out) {
        if (value instanceof class_2487 compound) {
            stripCompound(compound, path, author, authorName, out);
        } else if (value instanceof class_2499 list) {
            // Each element's path gets an index suffix, e.g. "Items[3]", which child and put later
            // parse back.
            for (int i = 0; i < list.size(); i++) {
                var replacement = stripValue(list.method_10534(i), path + "[" + i + "]",
                        author, authorName, out);
                if (replacement != null) {
                    list.method_10606(i, replacement);
                }
            }
        } else if (value instanceof class_2495 ints
                && Arrays.equals(ints.method_10588(), class_4844.method_26275(author))) {
            // Matches only when every int equals the author UUID's int-array form; a
            // different-length array never matches.
            out.add(new InterfaceDescriptor.IdentitySlot(path, INT_ARRAY, "owner"));
            return new class_2495(class_4844.method_26275(ZERO));
        } else if (value instanceof class_2519 string) {
            var text = string.method_10714();
            // UUID text is compared ignoring case, and is checked before the name, so a string
            // equal to both is recorded as STRING.
            if (text.equalsIgnoreCase(author.toString())) {
                out.add(new InterfaceDescriptor.IdentitySlot(path, STRING, "owner"));
                return class_2519.method_23256(ZERO.toString());
            }
            // Name matching is case-sensitive, and a null or empty author name disables it.
            if (authorName != null && !authorName.isEmpty() && text.equals(authorName)) {
                out.add(new InterfaceDescriptor.IdentitySlot(path, NAME, "owner"));
                // Matched names are blanked to an empty string rather than removed, so the key
                // stays in place.
                return class_2519.method_23256("");
            }
        }
        return null;
    }

    /**
     * Writes {@code identity} into every slot of a stripped {@code root}. VIEWER_OWNER writes the
     * viewer's UUID/name; VIEWER_GUEST writes the {@link #DEMO_OWNER} stand-in; UNOWNED clears
     * every slot. Returns how many slots were written/cleared.
     */
    public static int apply(class_2487 root, List<InterfaceDescriptor.IdentitySlot> slots,
                            InterfaceDescriptor.Identity identity, UUID viewer, String viewerName) {
        // For UNOWNED these values are computed but unused, since every slot is cleared.
        UUID uuid = identity == InterfaceDescriptor.Identity.VIEWER_GUEST ? DEMO_OWNER : viewer;
        String name = identity == InterfaceDescriptor.Identity.VIEWER_GUEST ? DEMO_OWNER_NAME : viewerName;
        int written = 0;
        for (var slot : slots) {
            // Only successful writes are counted, so a result below slots.size() means some paths
            // no longer resolved.
            if (write(root, slot, identity == InterfaceDescriptor.Identity.UNOWNED, uuid, name)) {
                written++;
            }
        }
        return written;
    }

    private static boolean write(class_2487 root, InterfaceDescriptor.IdentitySlot slot, boolean clear,
                                 UUID uuid, String name) {
        // An unterminated bracket yields an empty list, so the slot is skipped and reports false.
        var segments = splitPath(slot.path());
        if (segments.isEmpty()) return false;
        class_2520 parent = root;
        // Walks every segment but the last; the last names the key or index to write, e.g.
        // "Items[2].Owner" walks Items then [2], leaving "Owner".
        for (int i = 0; i < segments.size() - 1; i++) {
            parent = child(parent, segments.get(i));
            if (parent == null) return false;
        }
        var leaf = segments.get(segments.size() - 1);
        // For pairs the leaf is the base name, so "Owner" writes or removes OwnerMost and
        // OwnerLeast in the parent compound.
        if (MOST_LEAST.equals(slot.encoding())) {
            if (parent instanceof class_2487 compound) {
                if (clear) {
                    compound.method_10551(leaf + "Most");
                    compound.method_10551(leaf + "Least");
                } else {
                    compound.method_10544(leaf + "Most", uuid.getMostSignificantBits());
                    compound.method_10544(leaf + "Least", uuid.getLeastSignificantBits());
                }
                return true;
            }
            return false;
        }
        // The value is built even when clearing so an unknown encoding still reports false instead
        // of removing anything.
        class_2520 value = switch (slot.encoding()) {
            case INT_ARRAY -> new class_2495(class_4844.method_26275(uuid));
            case STRING -> class_2519.method_23256(uuid.toString());
            case NAME -> class_2519.method_23256(name);
            default -> null;
        };
        if (value == null) return false;
        // Clearing passes null, which removes a compound key; for a list index put refuses null,
        // so list slots are not cleared.
        return put(parent, leaf, clear ? null : value);
    }

    @Nullable
    private static class_2520 child(class_2520 parent, String segment) {
        // A bracketed segment can only step into a list and a plain one only into a compound; any
        // shape mismatch returns null and stops the walk.
        if (segment.startsWith("[") && segment.endsWith("]")) {
            if (parent instanceof class_2499 list) {
                int index = parseIndex(segment);
                // Out-of-range indices, including -1 from a bad parse, return null rather than
                // throwing.
                return index >= 0 && index < list.size() ? list.method_10534(index) : null;
            }
            return null;
        }
        return parent instanceof class_2487 compound ? compound.method_10580(segment) : null;
    }

    /** @param value null removes the key; false when the parent shape does not match. */
    private static boolean put(class_2520 parent, String segment, @Nullable class_2520 value) {
        if (segment.startsWith("[") && segment.endsWith("]")) {
            if (parent instanceof class_2499 list) {
                int index = parseIndex(segment);
                // Replacing an element needs a valid index and a non-null value; the list's own
                // result from setting the element is returned.
                if (index < 0 || index >= list.size() || value == null) return false;
                return list.method_10535(index, value);
            }
            return false;
        }
        if (parent instanceof class_2487 compound) {
            if (value == null) compound.method_10551(segment); else compound.method_10566(segment, value);
            return true;
        }
        return false;
    }

    private static int parseIndex(String segment) {
        try {
            // Strips the brackets, so "[3]" gives 3; non-numeric text gives -1, and "[-2]" parses
            // to -2, which the bounds checks reject.
            return Integer.parseInt(segment.substring(1, segment.length() - 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Splits a path such as {@code a.b[0].c} into {@code a}, {@code b}, {@code [0]}, {@code c}. */
    static List<String> splitPath(String path) {
        var segments = new ArrayList<String>();
        var current = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '.') {
                if (!current.isEmpty()) {
                    segments.add(current.toString());
                    current.setLength(0);
                }
            } else if (c == '[') {
                if (!current.isEmpty()) {
                    segments.add(current.toString());
                    current.setLength(0);
                }
                // Everything from '[' through the first later ']' becomes one segment, brackets
                // included, and scanning resumes after it.
                int end = path.indexOf(']', i);
                if (end < 0) return List.of();
                segments.add(path.substring(i, end + 1));
                i = end;
            } else {
                current.append(c);
            }
        }
        // Flushes the trailing key; consecutive dots yield no empty segments.
        if (!current.isEmpty()) segments.add(current.toString());
        return segments;
    }
}
