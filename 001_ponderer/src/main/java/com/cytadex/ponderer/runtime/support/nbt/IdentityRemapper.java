package com.cytadex.ponderer.runtime.support.nbt;

import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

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
 * Strips the authoring player's identity out of an interface doc's NBT, recording
 * each occurrence as an {@link InterfaceDescriptor.IdentitySlot}; on replay each slot
 * is re-stamped per {@link InterfaceDescriptor.Identity}.
 *
 * <p>Four encodings are recognised: a two-long UUID ({@code <base>Most}/{@code <base>Least}
 * siblings), an int-array UUID, a UUID string, and a name string. Slots are found by
 * value (the known author id/name) and remembered by structural path (keys + list
 * indices), so other fields are left untouched. On replay, {@code UNOWNED} removes the
 * slot's entry; {@code VIEWER_GUEST} fills {@link #DEMO_OWNER}; otherwise the viewer is
 * filled in.
 *
 * <p>Path grammar: {@code .} separates keys, {@code [i]} addresses a list element —
 * e.g. {@code owner}, {@code inv.tank}, {@code cats[3].owner}.
 */
public final class IdentityRemapper {

    /** {@link InterfaceDescriptor.IdentitySlot#encoding()} values. */
    public static final String INT_ARRAY    = "int_array";
    /**
     * write matches these exact strings. Changing one means slots recorded with the old value are
     * skipped.
     */
    public static final String STRING       = "string";
    public static final String MOST_LEAST   = "most_least";
    public static final String NAME         = "name";

    /** Fixed demo-owner id for {@code VIEWER_GUEST}: derived from stable bytes, so every
     *  replay stamps the same id. */
    public static final UUID DEMO_OWNER = UUID.nameUUIDFromBytes(
            "ponderer:demo_owner".getBytes(StandardCharsets.UTF_8));
    public static final String DEMO_OWNER_NAME = "Demo";

    /**
     * The zero UUID takes the place of a stripped author id, so the tag keeps its type and shape.
     */
    private static final UUID ZERO = new UUID(0L, 0L);

    private IdentityRemapper() {}

    // --- Strip ----------------------------------------------------------------------

    /**
     * Strip the author's identity out of an NBT tree (mutating @p root in place) and
     * return the slots.
     */
    public static List<InterfaceDescriptor.IdentitySlot> strip(class_2487 root, UUID author,
            @Nullable String authorName) {
        List<InterfaceDescriptor.IdentitySlot> slots = new ArrayList<>();
        // The root path is empty, so top-level keys get bare paths like "owner".
        stripCompound(root, "", author, authorName, slots);
        return slots;
    }

    private static void stripCompound(class_2487 c, String path, UUID author,
            @Nullable String authorName, List<InterfaceDescriptor.IdentitySlot> out) {
        // This iterates over a snapshot of the keys, because the loop writes replacements back
        // into c while walking it.
        for (String key : new ArrayList<>(c.method_10541())) {
            class_2520 v = c.method_10580(key);
            String child = path.isEmpty() ? key : path + "." + key;

            // UUID as two long siblings (key ends in "Most" with a "<base>Least" twin).
            if (key.endsWith("Most") && v instanceof class_2503 most) {
                // "ownerMost" gives base "owner". The slot records the base, and write adds the
                // suffixes again.
                String base = key.substring(0, key.length() - 4);
                class_2520 least = c.method_10580(base + "Least");
                if (least instanceof class_2503 lst
                        && most.method_10699() == author.getMostSignificantBits()
                        && lst.method_10699() == author.getLeastSignificantBits()) {
                    // Both halves are zeroed, not removed, and only when both match the author. A
                    // lone or different half is left unchanged.
                    c.method_10544(base + "Most", 0L);
                    c.method_10544(base + "Least", 0L);
                    out.add(new InterfaceDescriptor.IdentitySlot(path.isEmpty() ? base : path + "." + base,
                            MOST_LEAST, "owner"));
                }
                // The "Least" twin still reaches stripValue, which ignores plain longs.
                continue; // never recurse into the halves
            }

            class_2520 replaced = stripValue(v, child, author, authorName, out);
            // Compounds and lists are changed in place and return null. Only leaf replacements are
            // written back.
            if (replaced != null) c.method_10566(key, replaced);
        }
    }

    /** @return a replacement tag for @p v, or null if untouched. */
    @Nullable
    private static class_2520 stripValue(class_2520 v, String path, UUID author,
            @Nullable String authorName, List<InterfaceDescriptor.IdentitySlot> out) {
        if (v instanceof class_2487 c) {
            stripCompound(c, path, author, authorName, out);
            return null;
        }
        if (v instanceof class_2499 list) {
            for (int i = 0; i < list.size(); i++) {
                // List elements append "[i]" with no dot, e.g. "cats[3].owner".
                class_2520 replaced = stripValue(list.method_10534(i), path + "[" + i + "]",
                        author, authorName, out);
                if (replaced != null) list.method_10606(i, replaced);
            }
            return null;
        }
        if (v instanceof class_2495 ints
                && Arrays.equals(ints.method_10588(), class_4844.method_26275(author))) {
            out.add(new InterfaceDescriptor.IdentitySlot(path, INT_ARRAY, "owner"));
            return new class_2495(class_4844.method_26275(ZERO));
        }
        if (v instanceof class_2519 str) {
            String s = str.method_10714();
            // The UUID string is matched case-insensitively and is checked before the name. A name
            // equal to the UUID text is recorded as STRING.
            if (s.equalsIgnoreCase(author.toString())) {
                out.add(new InterfaceDescriptor.IdentitySlot(path, STRING, "owner"));
                return class_2519.method_23256(ZERO.toString());
            }
            // The name match is case-sensitive. A null or empty author name never matches, so
            // empty strings are never recorded as slots.
            if (authorName != null && !authorName.isEmpty() && s.equals(authorName)) {
                out.add(new InterfaceDescriptor.IdentitySlot(path, NAME, "owner"));
                return class_2519.method_23256("");
            }
        }
        return null;
    }

    // --- Apply ----------------------------------------------------------------------

    /**
     * Re-stamp (or remove) @p slots in @p root per @p identity. {@code VIEWER_GUEST}
     * fills {@link #DEMO_OWNER}/{@link #DEMO_OWNER_NAME}; {@code UNOWNED} removes each
     * slot's entry; otherwise @p viewer/@p viewerName are filled in. Returns how many
     * slots were written.
     */
    public static int apply(class_2487 root, List<InterfaceDescriptor.IdentitySlot> slots,
            InterfaceDescriptor.Identity identity, UUID viewer, String viewerName) {
        UUID id = identity == InterfaceDescriptor.Identity.VIEWER_GUEST ? DEMO_OWNER : viewer;
        String name = identity == InterfaceDescriptor.Identity.VIEWER_GUEST ? DEMO_OWNER_NAME : viewerName;
        // For UNOWNED, id and name are still computed but never written.
        boolean blank = identity == InterfaceDescriptor.Identity.UNOWNED;
        int written = 0;
        // Slots that cannot be written are skipped silently. Only the return count shows them.
        for (InterfaceDescriptor.IdentitySlot slot : slots) if (write(root, slot, blank, id, name)) written++;
        return written;
    }

    private static boolean write(class_2487 root, InterfaceDescriptor.IdentitySlot slot, boolean blank,
            UUID id, String name) {
        List<String> segs = splitPath(slot.path());
        if (segs.isEmpty()) return false; // malformed path — fail soft, never corrupt the tree
        class_2520 parent = root;
        // This walks to the leaf's parent without creating missing nodes. Any absent or mismatched
        // step abandons the slot.
        for (int i = 0; i < segs.size() - 1; i++) {
            parent = child(parent, segs.get(i));
            if (parent == null) return false;
        }
        String leaf = segs.get(segs.size() - 1);

        // Here the leaf is the base name. Both halves are set on the parent compound, and they are
        // created if absent.
        if (MOST_LEAST.equals(slot.encoding())) {
            if (!(parent instanceof class_2487 c)) return false;
            if (blank) {
                c.method_10551(leaf + "Most");
                c.method_10551(leaf + "Least");
            } else {
                c.method_10544(leaf + "Most", id.getMostSignificantBits());
                c.method_10544(leaf + "Least", id.getLeastSignificantBits());
            }
            return true;
        }

        class_2520 value = switch (slot.encoding()) {
            case INT_ARRAY -> new class_2495(class_4844.method_26275(id));
            case STRING    -> class_2519.method_23256(id.toString());
            case NAME      -> class_2519.method_23256(name);
            // An unknown encoding fails even under UNOWNED, so nothing is removed for it.
            default        -> null; // unknown encoding — refuse to invent one
        };
        if (value == null) return false;
        // Under UNOWNED a null value removes a compound key. A list element cannot be removed, so
        // that slot reports false and keeps its stripped placeholder.
        return put(parent, leaf, blank ? null : value);
    }

    @Nullable
    private static class_2520 child(class_2520 parent, String seg) {
        if (seg.startsWith("[") && seg.endsWith("]")) {
            if (!(parent instanceof class_2499 list)) return null;
            int i = parseIndex(seg);
            return i < 0 || i >= list.size() ? null : list.method_10534(i);
        }
        return parent instanceof class_2487 c ? c.method_10580(seg) : null;
    }

    private static boolean put(class_2520 parent, String seg, @Nullable class_2520 value) {
        if (seg.startsWith("[") && seg.endsWith("]")) {
            if (!(parent instanceof class_2499 list)) return false;
            int i = parseIndex(seg);
            if (i < 0 || i >= list.size() || value == null) return false;
            // This passes on the list's own result, which may reject the element.
            return list.method_10535(i, value);
        }
        if (!(parent instanceof class_2487 c)) return false;
        if (value == null) c.method_10551(seg);
        else c.method_10566(seg, value);
        return true;
    }

    private static int parseIndex(String seg) {
        try {
            // "[3]" gives 3. "[]", "[x]" or an overflowing number give -1, and "[-2]" gives -2;
            // callers reject all of these as out of range.
            return Integer.parseInt(seg.substring(1, seg.length() - 1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // --- Path grammar ---------------------------------------------------------------

    /**
     * Split a slot path into segments: bare keys and {@code [index]} tokens. {@code '.'}
     * only ever separates; other punctuation (including {@code ':'}) is literal, so
     * keys like {@code minecraft:owner} round-trip.
     */
    public static List<String> splitPath(String path) {
        // "cats[3].owner" gives [cats, [3], owner]. Repeated or edge dots add no empty segments,
        // so "a..b" gives [a, b], and "" gives an empty list.
        List<String> segs = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < path.length(); i++) {
            char ch = path.charAt(i);
            if (ch == '.') {
                if (cur.length() > 0) { segs.add(cur.toString()); cur.setLength(0); }
            } else if (ch == '[') {
                if (cur.length() > 0) { segs.add(cur.toString()); cur.setLength(0); }
                int end = path.indexOf(']', i);
                // An unclosed "[" voids the whole path, so write refuses the slot instead of
                // guessing.
                if (end < 0) return List.of(); // malformed — caller fails soft
                segs.add(path.substring(i, end + 1));
                // The loop's increment then moves past the "]".
                i = end;
            } else {
                cur.append(ch);
            }
        }
        if (cur.length() > 0) segs.add(cur.toString());
        return segs;
    }
}
