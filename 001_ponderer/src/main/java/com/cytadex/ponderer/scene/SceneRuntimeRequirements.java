package com.cytadex.ponderer.scene;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Startup features (runtime feature keys such as "core" or "text") that a scene needs. Interface
 * steps are not listed here: they need the interfaces capability, which is checked on its own.
 */
public final class SceneRuntimeRequirements {
    private SceneRuntimeRequirements() {
    }

    /**
     * Sorted feature keys: core and render_cache for every scene, the features of each step type
     * (nested steps included), nbt_bindings when an item binding has an NBT filter, and each
     * required capability named "pondererlib:&lt;feature&gt;".
     */
    public static Set<String> features(DslScene scene) {
        TreeSet<String> features = new TreeSet<>();
        features.add("core");
        features.add("render_cache");
        if (scene.requiredCapabilities != null) {
            for (String capability : scene.requiredCapabilities) {
                if (capability != null && capability.startsWith("pondererlib:")) {
                    features.add(capability.substring("pondererlib:".length()).trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        if (hasNbtFilters(scene)) {
            features.add("nbt_bindings");
        }
        if (scene.scenes != null) {
            for (DslScene.SceneSegment segment : scene.scenes) {
                if (segment != null) collect(segment.steps, features);
            }
        }
        return Collections.unmodifiableSet(features);
    }

    /**
     * Features one step type needs beyond what every scene has. shared_text places a text marker,
     * zoom_scene moves the view, and a type outside the built-in ones runs as a Java step.
     */
    public static Set<String> stepFeatures(String type) {
        if (type == null) return Set.of();
        String normalized = type.toLowerCase(Locale.ROOT);
        if (!SceneStepTypes.BUILTIN.contains(normalized)) return Set.of("core");
        return switch (normalized) {
            case "shared_text" -> Set.of("text");
            case "zoom_scene" -> Set.of("view");
            default -> Set.of();
        };
    }

    private static void collect(List<DslScene.DslStep> steps, Set<String> features) {
        if (steps == null) return;
        for (DslScene.DslStep step : steps) {
            if (step == null) continue;
            features.addAll(stepFeatures(step.type));
            collect(step.steps, features);
        }
    }

    /**
     * Per binding index, an itemNbtFilters entry applies (even a blank one, which means no
     * filter); past its end the scene-level nbtFilter applies.
     */
    private static boolean hasNbtFilters(DslScene scene) {
        if (scene.items == null) return false;
        for (int i = 0; i < scene.items.size(); i++) {
            String filter = scene.itemNbtFilters != null && i < scene.itemNbtFilters.size()
                    ? scene.itemNbtFilters.get(i) : scene.nbtFilter;
            if (filter != null && !filter.isBlank()) return true;
        }
        return false;
    }
}
