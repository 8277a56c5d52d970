package com.cytadex.ponderer.ai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Maps names as a user writes them (display names or resource ids) to registry entries. */
final class RegistryMapper {
    /** Most candidates returned for one name. */
    private static final int MAX_CANDIDATES = 8;

    record Candidate(String id, String kind, String displayName, boolean exact) {
    }

    record Lookup(String name, List<Candidate> candidates) {
    }

    private RegistryMapper() {
    }

    /**
     * For each name: the entries whose id equals it, then those whose display name equals it
     * (ignoring case), then those whose display name or id path contains it, up to 8 candidates.
     */
    static List<Lookup> lookupForDisplayNames(List<String> names) {
        List<Lookup> lookups = new ArrayList<>();
        for (String name : names) {
            Map<String, Candidate> found = new LinkedHashMap<>();
            String query = name.trim().toLowerCase(Locale.ROOT);
            ResourceLocation id = ResourceLocation.tryParse(query);
            for (int pass = 0; pass < 3 && found.size() < MAX_CANDIDATES; pass++) {
                collect(found, BuiltInRegistries.BLOCK, "block", block -> block.getName().getString(), id, query, pass);
                collect(found, BuiltInRegistries.ITEM, "item", item -> item.getDescription().getString(), id, query, pass);
                collect(found, BuiltInRegistries.ENTITY_TYPE, "entity", type -> type.getDescription().getString(), id, query, pass);
            }
            lookups.add(new Lookup(name, List.copyOf(found.values())));
        }
        return lookups;
    }

    private static <T> void collect(Map<String, Candidate> found, Registry<T> registry, String kind,
                                    Function<T, String> displayName, ResourceLocation id, String query,
                                    int pass) {
        for (ResourceLocation key : registry.keySet()) {
            if (found.size() >= MAX_CANDIDATES) return;
            T value = registry.get(key);
            String display = value == null ? "" : displayName.apply(value);
            String lower = display.toLowerCase(Locale.ROOT);
            boolean matches = switch (pass) {
                case 0 -> key.equals(id);
                case 1 -> lower.equals(query);
                default -> !query.isEmpty() && (lower.contains(query) || key.getPath().contains(query.replace(' ', '_')));
            };
            if (matches) found.putIfAbsent(kind + ":" + key, new Candidate(key.toString(), kind, display, pass < 2));
        }
    }
}
