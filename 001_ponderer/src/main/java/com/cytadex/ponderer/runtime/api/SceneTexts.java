/*
 * Keeps scene texts in a scope → key → locale → text map built from per-locale JSON resources,
 * plus mutable per-scope session overlays. reload parses every file, freezes the result and swaps
 * it in whole, then install points LocalizedText at a lookup that merges both maps at call time. A
 * weakly held set marks which Ponder scenes use resolved text, and the with* helpers change that
 * mark only for the length of a callback. localizeTag wraps an already registered tag so its title
 * and description come from LocalizedText.
 */
package com.cytadex.ponderer.runtime.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.scene.LocalizedText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_332;

/**
 * Runtime store for scene text translations loaded from
 * {@code <scene-namespace>:ponderer/texts/<scene-path>/<locale>.json} files.
 * Entries within each JSON object are {@code <key>: <text>}.
 */
public final class SceneTexts {
    /**
     * The map is replaced as a whole and never changed in place, so a lookup always sees one
     * complete reload.
     */
    private static volatile Map<String, Map<String, Map<String, String>>> translations = Map.of();
    /**
     * Has the same scope → key → locale → text shape as translations, and is filled by
     * setSessionTexts.
     */
    private static final Map<String, Map<String, Map<String, String>>> sessionTexts = new HashMap<>();
    /**
     * Held weakly, so a scene drops out once nothing else refers to it.
     */
    private static final Set<PonderScene> resolvedTextScenes = Collections.newSetFromMap(new WeakHashMap<>());
    private static class_3300 resources;

    private SceneTexts() {}

    public static void useResolvedText(PonderScene scene) { resolvedTextScenes.add(scene); }
    public static boolean usesResolvedText(PonderScene scene) { return resolvedTextScenes.contains(scene); }

    /** Runs the registration with the scene temporarily marked as using resolved text. */
    public static void withResolvedText(PonderScene scene, Runnable registration) {
        // add returns false when the scene was already marked, so the finally block does not
        // remove a mark that existed before the call.
        boolean added = resolvedTextScenes.add(scene);
        try { registration.run(); } finally { if (added) resolvedTextScenes.remove(scene); }
    }

    /** Runs the registration with the scene temporarily unmarked as using resolved text. */
    public static void withNativeText(PonderScene scene, Runnable registration) {
        // Mirrors withResolvedText: the mark is put back only if this call removed it.
        boolean removed = resolvedTextScenes.remove(scene);
        try { registration.run(); } finally { if (removed) resolvedTextScenes.add(scene); }
    }

    /** Points LocalizedText's reference lookup at the currently loaded scene texts. */
    public static void install() {
        LocalizedText.useReferences((resource, key) -> {
            // Session texts override resource texts per locale.
            TreeMap<String, String> values = new TreeMap<>(translations
                    .getOrDefault(resource, Map.of()).getOrDefault(key, Map.of()));
            values.putAll(sessionTexts.getOrDefault(resource, Map.of()).getOrDefault(key, Map.of()));
            return values;
        });
    }

    /** Installs translation overlays outside resource-pack reloads. */
    public static void setSessionTexts(String scope, Map<String, Map<String, String>> locales) {
        // Flips the caller's locale → key → text layout into key → locale → text. Any earlier
        // overlay for the same scope is replaced entirely.
        TreeMap<String, Map<String, String>> keys = new TreeMap<>();
        locales.forEach((locale, values) -> values.forEach((key, text) ->
                keys.computeIfAbsent(key, ignored -> new TreeMap<>()).put(locale, text)));
        sessionTexts.put(scope, keys);
        install();
    }

    public static Map<String, Map<String, String>> sessionTexts(String scope) {
        // Flips the stored layout back to locale → key → text and returns a fresh copy.
        TreeMap<String, Map<String, String>> locales = new TreeMap<>();
        sessionTexts.getOrDefault(scope, Map.of()).forEach((key, values) -> values.forEach((locale, text) ->
                locales.computeIfAbsent(locale, ignored -> new TreeMap<>()).put(key, text)));
        return locales;
    }

    /**
     * The installed lookup reads this map live, so cleared overlays disappear from later lookups
     * without reinstalling.
     */
    public static void clearSessionTexts() { sessionTexts.clear(); }

    public static void reload(class_3300 manager) {
        TreeMap<String, Map<String, Map<String, String>>> next = new TreeMap<>();
        // The TreeMap copy makes files load in sorted id order.
        for (var entry : new TreeMap<>(manager.method_14488("ponderer/texts",
                id -> id.method_12832().endsWith(".json"))).entrySet()) {
            class_2960 id = entry.getKey();
            try (var reader = entry.getValue().method_43039()) {
                // For example, mod:ponderer/texts/intro/belt/en_us.json gives path
                // "intro/belt/en_us.json", scope "mod:intro/belt" and locale "en_us" (the last 5
                // characters, ".json", are removed). A file placed directly under texts has no
                // slash and is rejected.
                String path = id.method_12832().substring("ponderer/texts/".length()); int slash = path.lastIndexOf('/');
                if (slash <= 0) throw new IllegalArgumentException("Expected <scene>/<locale>.json");
                String scope = id.method_12836() + ":" + path.substring(0, slash);
                String locale = path.substring(slash + 1, path.length() - 5);
                if (!locale.matches("[a-z0-9_]+")) throw new IllegalArgumentException("Invalid locale " + locale);
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Values are collected locally first, so a file that throws partway through adds
                // nothing to next.
                TreeMap<String, String> values = new TreeMap<>();
                for (var value : json.entrySet()) {
                    LocalizedText.ref(scope, value.getKey());
                    if (!value.getValue().isJsonPrimitive() || !value.getValue().getAsJsonPrimitive().isString())
                        throw new IllegalArgumentException("Text must be a string: " + value.getKey());
                    values.put(value.getKey(), value.getValue().getAsString());
                }
                values.forEach((key, text) -> next.computeIfAbsent(scope, ignored -> new TreeMap<>())
                        .computeIfAbsent(key, ignored -> new TreeMap<>()).put(locale, text));
            } catch (Exception error) { LogUtils.getLogger().error("Unable to load scene texts {}: {}", id, error.toString()); }
        }
        // Deep-freezes the result: each key's locale map and each scope map become unmodifiable
        // copies.
        TreeMap<String, Map<String, Map<String, String>>> snapshot = new TreeMap<>();
        next.forEach((scopeName, keys) -> {
            TreeMap<String, Map<String, String>> copy = new TreeMap<>();
            keys.forEach((key, locales) -> copy.put(key, Collections.unmodifiableMap(new TreeMap<>(locales))));
            snapshot.put(scopeName, Collections.unmodifiableMap(copy));
        });
        translations = Collections.unmodifiableMap(snapshot);
        // Remembers the manager so refresh can rerun this load later.
        resources = manager; install();
    }

    /** Reloads texts from the last seen resource manager. */
    public static void refresh() { if (resources != null) reload(resources); }

    /** Replaces a registered tag with one whose title and description come from the given texts. */
    public static void localizeTag(class_2960 id, LocalizedText title, LocalizedText description) {
        PonderTagRegistry registry = (PonderTagRegistry) PonderIndex.getTagAccess();
        // The replacement keeps the original's id and main item. Its text falls back to the
        // original when the title or description argument is null, and drawing is passed to the
        // original.
        PonderTag original = registry.getRegisteredTag(id), localized = new PonderTag(id, null, class_1799.field_8037, original.getMainItem()) {
            @Override public String getTitle() { return title == null ? original.getTitle() : title.resolve(); }
            @Override public String getDescription() { return description == null ? original.getDescription() : description.resolve(); }
            @Override public void render(class_332 graphics, int x, int y) { original.render(graphics, x, y); }
        };
        registry.registerTag(localized);
        // Listed tags are swapped in place, so the listing order stays the same.
        registry.getListedTags().replaceAll(tag -> tag.getId().equals(id) ? localized : tag);
    }
}
