/*
 * Turns a scene's text item bindings into registry item ids and checks item stacks against them. A
 * binding is either a plain id or a "#"-prefixed tag id, and tags expand to every member item.
 * Results keep first-seen order with duplicates removed, and resolved items can be paired with the
 * NBT filter taken from the binding's index. Stack matching first checks the binding, then parses
 * and compares that binding's filter through NbtSceneFilter.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.DslScene;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Resolves a scene's ordered display-item bindings. A parallel
 * {@code itemNbtFilters} entry belongs to the binding at the same index; the
 * scene-level filter applies where no indexed entry exists. A tag binding can
 * contribute several items, and matching an item stack also checks item NBT.
 */
public final class SceneItemBindings {

    public record ResolvedBinding(class_2960 itemId, @Nullable String nbtFilter) {}

    private SceneItemBindings() {}

    public static boolean isTag(@Nullable String binding) {
        // Leading whitespace is trimmed before the check, so " #foo:bar" counts as a tag binding.
        return binding != null && binding.trim().startsWith("#");
    }

    @Nullable
    public static class_2960 id(@Nullable String binding) {
        if (binding == null || binding.isBlank()) return null;
        String value = binding.trim();
        // Only the "#" is stripped, after trimming. A result of null means the text could not be
        // used as an id, and every caller skips such bindings.
        return class_2960.method_12829(isTag(value) ? value.substring(1) : value);
    }

    public static List<class_2960> resolve(@Nullable List<String> bindings) {
        // The LinkedHashSet keeps first-seen order and drops repeats. For example, ["a:x", "#t"]
        // where tag t also holds a:x yields a:x only once, in first position.
        Set<class_2960> items = new LinkedHashSet<>();
        if (bindings == null) return List.of();
        for (String binding : bindings) {
            class_2960 id = id(binding);
            if (id == null) continue;
            if (isTag(binding)) {
                // A tag that is not present adds nothing. Members equal to class_1802.field_8162
                // are left out.
                class_7923.field_41178.method_40266(class_6862.method_40092(class_7924.field_41197, id))
                        .ifPresent(holders -> {
                            for (class_6880<class_1792> holder : holders) {
                                if (holder.comp_349() != class_1802.field_8162) {
                                    items.add(class_7923.field_41178.method_10221(holder.comp_349()));
                                }
                            }
                        });
            } else if (class_7923.field_41178.method_17966(id)
                    .filter(item -> item != class_1802.field_8162).isPresent()) {
                items.add(id);
            }
        }
        return List.copyOf(items);
    }

    @Nullable
    public static class_2960 firstItem(@Nullable DslScene scene) {
        // Takes the first entry after tag expansion, so leading bindings that resolve to nothing
        // are passed over.
        List<class_2960> items = resolve(scene == null ? null : scene.items);
        return items.isEmpty() ? null : items.getFirst();
    }

    @Nullable
    public static String nbtFilter(DslScene scene, int bindingIndex) {
        // Filters line up with bindings by index, and the scene-level filter is used only past the
        // end of the list. With itemNbtFilters ["", "{a:1}"] and nbtFilter "{b:2}": index 0 gives
        // "", which becomes null rather than "{b:2}"; index 1 gives "{a:1}"; index 2 gives
        // "{b:2}".
        String filter = scene.itemNbtFilters != null && bindingIndex < scene.itemNbtFilters.size()
                ? scene.itemNbtFilters.get(bindingIndex) : scene.nbtFilter;
        return filter == null || filter.isBlank() ? null : filter;
    }

    /** Expands each binding into its items, paired with the binding's NBT filter. */
    public static List<ResolvedBinding> resolveWithNbt(@Nullable DslScene scene) {
        // Duplicates are removed per item and filter pair, so one item bound twice with different
        // filters appears twice.
        Set<ResolvedBinding> bindings = new LinkedHashSet<>();
        if (scene == null || scene.items == null) return List.of();
        for (int i = 0; i < scene.items.size(); i++) {
            String rawBinding = scene.items.get(i);
            // Skipped bindings still use up their index i, which keeps the filter alignment
            // intact.
            if (id(rawBinding) == null) continue;
            String filter = nbtFilter(scene, i);
            for (class_2960 item : resolve(List.of(rawBinding))) {
                bindings.add(new ResolvedBinding(item, filter));
            }
        }
        return List.copyOf(bindings);
    }

    @Nullable
    public static String firstNbtFilter(DslScene scene) {
        List<ResolvedBinding> bindings = resolveWithNbt(scene);
        // Only the first resolved pair is checked, so this can be null even when later bindings
        // have filters.
        return bindings.isEmpty() ? null : bindings.getFirst().nbtFilter();
    }

    public static boolean hasNbtFilters(DslScene scene) {
        if (scene.items == null) return false;
        // Also true when only the scene-level fallback is set, as long as there is at least one
        // binding.
        for (int i = 0; i < scene.items.size(); i++) if (nbtFilter(scene, i) != null) return true;
        return false;
    }

    /** True when a binding matches the stack and its NBT filter, if any, matches too. */
    public static boolean matchesWithNbt(DslScene scene, class_1799 stack) {
        if (scene.items == null || stack.method_7960()) return false;
        for (int i = 0; i < scene.items.size(); i++) {
            String rawBinding = scene.items.get(i);
            // Each binding is tested on its own, so its filter can be looked up by index.
            if (id(rawBinding) == null || !matches(List.of(rawBinding), stack)) continue;
            String filter = nbtFilter(scene, i);
            if (filter == null) return true;
            class_2487 expected = NbtSceneFilter.parseNbt(filter);
            // A filter that fails to parse or does not match only rejects this binding, and the
            // loop goes on to later bindings that may also fit the stack.
            if (expected != null && NbtSceneFilter.matchesNbt(stack, expected)) return true;
        }
        return false;
    }

    public static boolean matches(@Nullable List<String> bindings, class_1799 stack) {
        if (bindings == null || stack.method_7960()) return false;
        // The stack's item id is computed once and compared against every plain binding.
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        for (String raw : bindings) {
            class_2960 id = id(raw);
            if (id == null) continue;
            // Tag bindings test the stack's own tag membership, while plain bindings need an exact
            // id match.
            if (isTag(raw)
                    ? stack.method_31573(class_6862.method_40092(class_7924.field_41197, id))
                    : itemId.equals(id)) return true;
        }
        return false;
    }

    public static boolean hasTagBindings(DslScene scene) {
        return scene.items != null && scene.items.stream().anyMatch(SceneItemBindings::isTag);
    }
}
