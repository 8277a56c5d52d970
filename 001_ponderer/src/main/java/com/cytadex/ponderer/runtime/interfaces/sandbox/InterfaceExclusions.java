/*
 * Loads JSON rules that exclude interface controls, and answers whether a given control on a given
 * screen is excluded during the active sandbox session. reload reads every matching resource in
 * sorted id order and validates each file on its own, so a bad file is logged and skipped. It then
 * swaps in a fresh immutable Rules snapshot. Rules keeps the list of mod ids and lazily caches,
 * per class, which of those mods own the class and which rules match it. Because each reload
 * builds a new Rules, the caches start empty after every reload. isExcluded and isWholeModExcluded
 * only read the current snapshot.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_437;

import org.slf4j.Logger;

/**
 * Resource-driven exclusions of interface controls, loaded from
 * {@code ponderer/interface_exclusions/*.json} and applied to the active sandbox session's screen.
 */
public final class InterfaceExclusions {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These are the allowed top-level keys. Any other key makes the whole file invalid.
     */
    private static final Set<String> FIELDS = Set.of("format_version", "mod_id", "enabled",
            "classes", "packages", "exclude_own_screens");
    /**
     * The snapshot is replaced as a whole on reload. isExcluded reads it once into a local, so a
     * single check sees one consistent rule set.
     */
    private static volatile Rules current = new Rules(List.of());

    private InterfaceExclusions() {
    }

    public static void reload(class_3300 resources) {
        List<Rule> rules = new ArrayList<>();
        Map<class_2960, class_3298> files = resources.method_14488(
                "ponderer/interface_exclusions", id -> id.method_12832().endsWith(".json"));
        // Sorting by resource id keeps rule order the same across reloads.
        for (Map.Entry<class_2960, class_3298> entry : new TreeMap<>(files).entrySet()) {
            try (BufferedReader reader = entry.getValue().method_43039()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (String field : json.keySet()) {
                    if (!FIELDS.contains(field)) {
                        throw new IllegalArgumentException("Unknown field " + field);
                    }
                }
                // format_version is optional, but if present it must be 1. A non-numeric value
                // throws and the file is skipped.
                if (json.has("format_version") && json.get("format_version").getAsInt() != 1) {
                    throw new IllegalArgumentException("Unsupported format_version");
                }
                // A disabled file is still checked for unknown fields and version first, so it can
                // still log an error.
                if (!flag(json, "enabled", true)) {
                    continue;
                }
                String modId = string(json.get("mod_id"));
                // The result is thrown away. The call's only effect here is an exception for a
                // mod_id it will not accept, which skips the file.
                class_2960.method_60655(modId, "interface_exclusions");
                List<String> classes = strings(json, "classes");
                List<String> packages = strings(json, "packages");
                // Package prefixes must end in a dot. For example, "com.example." matches
                // com.example.Foo but not com.examplex.Foo.
                if (packages.stream().anyMatch(value -> !value.endsWith("."))) {
                    throw new IllegalArgumentException("Package prefixes must end with '.'");
                }
                rules.add(new Rule(modId, classes, packages, flag(json, "exclude_own_screens", false)));
            } catch (Exception error) {
                // A bad rule is logged and skipped; the other rules still load.
                LOGGER.error("Invalid interface exclusion rule {}: {}", entry.getKey(), error.toString());
            }
        }
        current = new Rules(List.copyOf(rules));
        LOGGER.info("Ponderer Lib loaded {} interface exclusion rules", rules.size());
    }

    /**
     * Whether {@code control} must be excluded on {@code screen} within the active sandbox session.
     */
    public static boolean isExcluded(Object control, @Nullable class_437 screen) {
        SandboxSession session = SandboxScope.activeSession();
        // Only controls on the session's current screen, compared by identity, can be excluded.
        if (session == null || screen == null || session.currentScreen() != screen) {
            return false;
        }
        Rules rules = current;
        // Matching rules are looked up from the per-class cache of the control's class.
        for (Rule rule : rules.matches.get(control.getClass())) {
            // A mod's own screens stay usable unless the rule opts in with exclude_own_screens.
            if (!rule.excludeOwnScreens && rules.owners.get(screen.getClass()).contains(rule.modId)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** Whether a rule without classes or packages excludes the whole mod. */
    public static boolean isWholeModExcluded(String modId) {
        // This scans all loaded rules and does not depend on any sandbox session.
        return current.entries.stream().anyMatch(rule ->
                rule.modId.equals(modId) && rule.classes.isEmpty() && rule.packages.isEmpty());
    }

    private static boolean flag(JsonObject json, String name, boolean fallback) {
        if (!json.has(name)) {
            return fallback;
        }
        JsonElement value = json.get(name);
        // A value that is not a JSON boolean, such as the string "true", is rejected.
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException(name + " must be a boolean");
        }
        return value.getAsBoolean();
    }

    private static String string(@Nullable JsonElement value) {
        // A missing, non-string or blank value throws, which invalidates the file.
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()
                || value.getAsString().isBlank()) {
            throw new IllegalArgumentException("Expected a nonempty string");
        }
        return value.getAsString();
    }

    private static List<String> strings(JsonObject json, String name) {
        if (!json.has(name)) {
            return List.of();
        }
        List<String> values = new ArrayList<>();
        // A value that is not an array throws, as does any non-string or blank element, so the
        // file is skipped.
        for (JsonElement value : json.getAsJsonArray(name)) {
            values.add(string(value));
        }
        return List.copyOf(values);
    }

    private record Rule(String modId, List<String> classes, List<String> packages,
            boolean excludeOwnScreens) {
        boolean matches(Class<?> type, Set<String> owners) {
            // A rule with no classes and no packages matches every class owned by its mod.
            if (classes.isEmpty() && packages.isEmpty()) {
                return owners.contains(modId);
            }
            // The superclass chain is walked, so a subclass of a listed class also matches.
            // Interfaces are not checked.
            for (Class<?> base = type; base != null; base = base.getSuperclass()) {
                String name = base.getName();
                if (classes.contains(name) || packages.stream().anyMatch(name::startsWith)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Rules {
        private final List<Rule> entries;
        private final Set<String> modIds;
        /**
         * Lists which rule mod ids own each class, asking the platform once per class for each mod
         * id.
         */
        private final ClassValue<Set<String>> owners = new ClassValue<>() {
            @Override
            protected Set<String> computeValue(Class<?> type) {
                Set<String> result = new HashSet<>();
                for (String id : modIds) {
                    if (InterfacePlatform.get().isClassFromMod(id, type)) {
                        result.add(id);
                    }
                }
                return Set.copyOf(result);
            }
        };
        /**
         * Lists the rules that match each class. It relies on the owners cache for whole-mod
         * rules.
         */
        private final ClassValue<List<Rule>> matches = new ClassValue<>() {
            @Override
            protected List<Rule> computeValue(Class<?> type) {
                Set<String> ownedBy = owners.get(type);
                return entries.stream().filter(rule -> rule.matches(type, ownedBy)).toList();
            }
        };

        private Rules(List<Rule> entries) {
            this.entries = entries;
            Set<String> ids = new HashSet<>();
            entries.forEach(rule -> ids.add(rule.modId));
            this.modIds = Set.copyOf(ids);
        }
    }
}
