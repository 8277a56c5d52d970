/*
 * Ties together scenes with the same authored identity across every attached RuntimeEngine's
 * catalog. variants gathers matching documents in attach order, and selected picks one: first the
 * stored preference key, then the first exported variant, then the first found. isActive compares
 * a given catalog and scene with that pick, and selectNext moves the preference to the next
 * variant and wraps around. JSON-only scenes get a cached standalone engine per namespace and
 * identity.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.spi.AssetStructureSource;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.class_2960;

/**
 * Cross-runtime authored-scene identity service. This layer spans independent
 * {@link RuntimeEngine}s: matching an authored scene's identity, preferring its
 * exported representative, and cycling among those variants.
 */
public final class SceneVariants {
    /**
     * Insertion order sets variant order, which decides the last-resort pick and the cycling
     * order.
     */
    private static final Map<SceneCatalog, RuntimeEngine> ENGINES = new LinkedHashMap<>();
    /**
     * Maps a scene identity to the Variant.key string of the chosen variant.
     */
    private static final Map<String, String> SELECTED = new HashMap<>();
    private static final Map<String, RuntimeEngine> STANDALONE = new HashMap<>();

    private SceneVariants() {}

    /** Registers an engine by its catalog. */
    public static void attach(RuntimeEngine engine) { ENGINES.put(engine.catalog(), engine); }
    /** Unregisters an engine's catalog. */
    public static void release(RuntimeEngine engine) { ENGINES.remove(engine.catalog()); }

    /**
     * Whether a scene given as JSON is the active variant, creating a standalone engine for it on first use.
     */
    public static boolean standaloneActive(String namespace, String json) {
        // Without the core feature every standalone scene counts as active.
        if (!RuntimeFeatures.enabled(RuntimeFeature.CORE)) return true;
        DslScene scene = SceneCodec.decode(json);
        // Only the first call for a key builds an engine, and later calls reuse the scene decoded
        // from that first JSON.
        String key = namespace + "|" + scene.identity();
        RuntimeEngine engine = STANDALONE.get(key);
        if (engine == null) {
            engine = RuntimeEngine.create(namespace, new AssetStructureSource(namespace), IngredientResolver.NONE, RegistrationContribution.NONE, () -> false);
            engine.catalog().setScenes(List.of(scene));
            // Register a Ponder ID for each segment that has steps.
            for (int index = 0; index < scene.scenes.size(); index++) {
                DslScene.SceneSegment segment = scene.scenes.get(index);
                if (segment.steps == null || segment.steps.isEmpty()) continue;
                // For example, scene id "intro" with three segments where the second has no id
                // gives "intro_2". A single segment keeps plain "intro". Segments without steps
                // are skipped but still count toward the index.
                String suffix = segment.id == null || segment.id.isBlank() ? Integer.toString(index + 1) : segment.id;
                String id = scene.id + (scene.scenes.size() > 1 ? "_" + suffix : "");
                engine.catalog().registerPonderIdMapping(id, scene.sceneKey(), index);
            }
            STANDALONE.put(key, engine);
        }
        return isActive(engine.catalog(), scene);
    }

    /**
     * The key holds no catalog, so identical scenes in two catalogs share a key, and lookups by
     * key take the first one in attach order.
     */
    private record Variant(SceneCatalog catalog, DslScene scene) { String key() { return scene.sceneKey() + "|" + scene.runtimeSource + "|" + scene.exported; } }
    private static List<Variant> variants(DslScene scene) {
        List<Variant> result = new ArrayList<>();
        for (SceneCatalog catalog : ENGINES.keySet()) for (DslScene candidate : catalog.documents())
            if (Objects.equals(scene.identity(), candidate.identity())) result.add(new Variant(catalog, candidate));
        return result;
    }
    @Nullable private static Variant selected(DslScene scene) {
        List<Variant> variants = variants(scene); String preferred = SELECTED.get(scene.identity());
        // A stored preference that no longer matches any variant is ignored, and the exported and
        // first-found rules take over.
        for (Variant variant : variants) if (variant.key().equals(preferred)) return variant;
        for (Variant variant : variants) if (variant.scene.exported) return variant;
        return variants.isEmpty() ? null : variants.getFirst();
    }
    public static boolean isActive(SceneCatalog catalog, DslScene scene) {
        // A scene with no variants counts as active. Otherwise both the catalog and the sceneKey
        // must match the pick.
        Variant selected = selected(scene); return selected == null || selected.catalog == catalog && Objects.equals(selected.scene.sceneKey(), scene.sceneKey());
    }
    public static boolean hasAlternative(DslScene scene) { return variants(scene).size() > 1; }
    public static boolean isStandalone(DslScene scene) { RuntimeEngine engine = owner(scene); return engine != null && STANDALONE.containsValue(engine); }
    @Nullable public static String preference(DslScene scene) { return SELECTED.get(scene.identity()); }
    /**
     * Passing null removes the preference, so selection goes back to the exported or first-found
     * rule.
     */
    public static void restorePreference(DslScene scene, @Nullable String preference) { if (preference == null) SELECTED.remove(scene.identity()); else SELECTED.put(scene.identity(), preference); }
    /** Selects and returns the next variant of the scene. */
    public static DslScene selectNext(DslScene scene) {
        // With fewer than two variants the input scene is returned unchanged.
        List<Variant> variants = variants(scene); Variant current = selected(scene); if (variants.size() < 2 || current == null) return scene;
        // Finds the current pick by catalog and key, and the last match wins.
        int index = 0; for (int candidate = 0; candidate < variants.size(); candidate++) if (variants.get(candidate).catalog == current.catalog && variants.get(candidate).key().equals(current.key())) index = candidate;
        // Wraps around: with three variants, index 2 moves to (2+1)%3 = 0. Returns a snapshot
        // rather than the catalog's own object.
        Variant next = variants.get((index + 1) % variants.size()); SELECTED.put(scene.identity(), next.key()); return SceneCodec.snapshot(next.scene);
    }

    /** Finds the engine that really contains {@code scene}, looking through alternative variants. */
    @Nullable public static RuntimeEngine owner(DslScene scene) {
        // Unlike isActive, this matches on sceneKey, exported and runtimeSource but not the
        // catalog, and returns the engine of the first match in attach order.
        for (Variant variant : variants(scene)) if (Objects.equals(variant.scene.sceneKey(), scene.sceneKey()) && variant.scene.exported == scene.exported && Objects.equals(variant.scene.runtimeSource, scene.runtimeSource)) return ENGINES.get(variant.catalog);
        return null;
    }

    public static List<DslScene> activeScenes() { return ENGINES.keySet().stream().flatMap(catalog -> catalog.getActiveScenes().stream()).toList(); }
    @Nullable public static SceneCatalog.SceneMatch findBySceneId(class_2960 id, int occurrence) {
        // The first catalog in attach order that returns a match wins, and occurrence is passed to
        // each catalog unchanged.
        for (SceneCatalog catalog : ENGINES.keySet()) { SceneCatalog.SceneMatch match = catalog.findBySceneId(id, occurrence); if (match != null) return match; }
        return null;
    }

    /** Resolves authored ID overrides, including Ponderer's own grouping tag. */
    public static class_2960 tagId(DslScene scene, String id) {
        class_2960 parsed = class_2960.method_60654(id);
        // A path of "ponderer_exported" in any namespace maps to the shared "ponderer" tag.
        if ("ponderer_exported".equals(parsed.method_12832())) return PonderAttribution.tag("ponderer");
        DslScene.CustomTag custom = scene.customTags == null ? null : scene.customTags.get(id);
        // Custom tags are looked up by the raw id string, and a set internalId replaces the parsed
        // id.
        return custom != null && custom.internalId != null ? class_2960.method_60654(custom.internalId) : parsed;
    }

}
