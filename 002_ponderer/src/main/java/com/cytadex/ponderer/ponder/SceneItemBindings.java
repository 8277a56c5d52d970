/*
 * Reads the item bindings of a DSL scene and checks item stacks against them; each binding is an
 * item id or a #-prefixed item tag. id and isTag split a binding, and resolve expands bindings to
 * concrete registered items. nbtFilter pairs the binding at each index with a per-binding or
 * scene-wide NBT filter, which resolveWithNbt, firstNbtFilter and matchesWithNbt build on.
 */
package com.cytadex.ponderer.ponder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/** Parses and matches concrete item ids and item tags for a single DSL scene. */
public final class SceneItemBindings {
    /** A concrete item plus an optional NBT filter. */
    public record ResolvedBinding(class_2960 itemId, @Nullable String nbtFilter) {}

    private SceneItemBindings() {}

    public static boolean isTag(@Nullable String binding) {
        return binding != null && binding.trim().startsWith("#");
    }

    @Nullable
    public static class_2960 id(@Nullable String binding) {
        if (binding == null || binding.isBlank()) return null;
        String id = binding.trim();
        // Surrounding whitespace and one leading # are removed before parsing, and text that is
        // not a valid id gives null.
        return class_2960.method_12829(isTag(id) ? id.substring(1) : id);
    }

    /** Resolve bindings to concrete items without accepting an item tag itself as content. */
    public static List<class_2960> resolve(@Nullable List<String> bindings) {
        Set<class_2960> items = new LinkedHashSet<>();
        if (bindings == null) return List.of();
        for (String binding : bindings) {
            class_2960 id = id(binding);
            if (id == null) continue;
            // A tag expands to its member items in the order the tag holds them, and a missing tag
            // adds nothing.
            if (isTag(binding)) {
                class_7923.field_41178.method_40266(class_6862.method_40092(class_7924.field_41197, id))
                        .ifPresent(holders -> holders.forEach(item -> {
                            // class_1802.field_8162 is left out both from tag members and from
                            // plain ids. A plain id is kept only if the registry holds it.
                            if (item.comp_349() != class_1802.field_8162)
                                items.add(class_7923.field_41178.method_10221(item.comp_349()));
                        }));
            } else if (class_7923.field_41178.method_17966(id)
                    .filter(item -> item != class_1802.field_8162)
                    .isPresent()) {
                items.add(id);
            }
        }
        // Duplicates keep their first position: with bindings [#t, x] where x is also in tag t, x
        // appears once, where t placed it.
        return List.copyOf(items);
    }

    @Nullable
    public static class_2960 firstItem(@Nullable DslScene scene) {
        List<class_2960> resolved = resolve(scene == null ? null : scene.items);
        return resolved.isEmpty() ? null : resolved.get(0);
    }

    @Nullable
    public static String nbtFilter(DslScene scene, int bindingIndex) {
        // The per-binding list wins whenever it reaches the index, even if that entry is null, and
        // otherwise the scene-wide filter applies. With itemNbtFilters of size 1, index 0 uses its
        // entry and index 2 uses nbtFilter.
        String filter = scene.itemNbtFilters != null
                && bindingIndex < scene.itemNbtFilters.size()
                ? scene.itemNbtFilters.get(bindingIndex)
                : scene.nbtFilter;
        return filter == null || filter.isBlank() ? null : filter;
    }

    public static List<ResolvedBinding> resolveWithNbt(@Nullable DslScene scene) {
        Set<ResolvedBinding> bindings = new LinkedHashSet<>();
        if (scene == null || scene.items == null) return List.of();
        for (int index = 0; index < scene.items.size(); index++) {
            String binding = scene.items.get(index);
            if (id(binding) == null) continue;
            String filter = nbtFilter(scene, index);
            // Each binding is resolved alone so its items carry its own filter. The same item
            // under two different filters yields two entries, since record equality includes the
            // filter.
            for (class_2960 itemId : resolve(List.of(binding)))
                bindings.add(new ResolvedBinding(itemId, filter));
        }
        return List.copyOf(bindings);
    }

    @Nullable
    public static String firstNbtFilter(DslScene scene) {
        List<ResolvedBinding> bindings = resolveWithNbt(scene);
        return bindings.isEmpty() ? null : bindings.get(0).nbtFilter();
    }

    public static boolean hasNbtFilters(DslScene scene) {
        if (scene.items == null) {
            return false;
        }
        for (int index = 0; index < scene.items.size(); index++) {
            if (nbtFilter(scene, index) != null) return true;
        }
        return false;
    }

    public static boolean matchesWithNbt(DslScene scene, class_1799 stack) {
        if (scene.items == null || stack.method_7960()) return false;
        for (int index = 0; index < scene.items.size(); index++) {
            String binding = scene.items.get(index);
            // Bindings are tried in order, and the first whose item matches and whose filter
            // passes decides. A filter that fails to parse never matches, so the loop moves on to
            // later bindings.
            if (id(binding) == null || !matches(List.of(binding), stack)) continue;
            String filter = nbtFilter(scene, index);
            if (filter == null) return true;
            class_2487 nbt = NbtSceneFilter.parseNbt(filter);
            if (nbt != null && NbtSceneFilter.matchesNbt(stack, nbt)) return true;
        }
        return false;
    }

    public static boolean matches(@Nullable List<String> bindings, class_1799 stack) {
        if (bindings == null || stack.method_7960()) return false;
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        for (String binding : bindings) {
            class_2960 id = id(binding);
            if (id == null) continue;
            // Tag bindings test the stack's tag membership, while plain bindings compare registry
            // ids, so an unknown id simply never matches.
            boolean matches = isTag(binding)
                    ? stack.method_31573(class_6862.method_40092(class_7924.field_41197, id))
                    : itemId.equals(id);
            if (matches) return true;
        }
        return false;
    }

    public static boolean hasTagBindings(DslScene scene) {
        // Null entries count as non-tags because isTag returns false for null.
        return scene.items != null && scene.items.stream().anyMatch(SceneItemBindings::isTag);
    }
}
