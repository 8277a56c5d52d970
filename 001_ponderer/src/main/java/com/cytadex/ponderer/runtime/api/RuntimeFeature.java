/*
 * Lists the startup features by string key, each with the features it directly depends on, and
 * turns user-supplied keys into features.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.Locale;
import java.util.Set;

/** Startup features and the features each one depends on. */
public enum RuntimeFeature {
    CORE("core"),
    VIEW("view", CORE),
    TEXT("text", VIEW),
    TIMELINE("timeline", CORE),
    /**
     * Dependencies are direct only: PLAYER reaches CORE through VIEW, TEXT or TIMELINE.
     */
    PLAYER("player", VIEW, TEXT, TIMELINE),
    INTERFACES("interfaces", VIEW),
    NBT_BINDINGS("nbt_bindings", CORE),
    RENDER_CACHE("render_cache", CORE),
    /**
     * Has no dependencies, not even CORE, so its set is empty.
     */
    SHADER_LIGHTS("shader_lights"),
    DETACHED_RENDERING("detached_rendering", VIEW, TEXT, RENDER_CACHE, SHADER_LIGHTS),
    UI_EXTENSIONS("ui_extensions", CORE);

    private final String key;
    private final Set<RuntimeFeature> dependencies;

    RuntimeFeature(String key, RuntimeFeature... dependencies) {
        this.key = key;
        // Set.of rejects duplicates, so naming a dependency twice fails when the enum initializes.
        this.dependencies = Set.of(dependencies);
    }

    public String key() {
        return key;
    }

    public Set<RuntimeFeature> dependencies() {
        return dependencies;
    }

    /**
     * For example, " PondererLib:Text " is trimmed and lowercased to "pondererlib:text", loses the
     * prefix and returns TEXT; unknown keys throw with the original input.
     */
    public static RuntimeFeature parse(String key) {
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("pondererlib:")) {
            normalized = normalized.substring("pondererlib:".length());
        }
        if (normalized.equals("java_steps")) {
            return CORE;
        }
        for (RuntimeFeature feature : values()) {
            if (feature.key.equals(normalized)) {
                return feature;
            }
        }
        throw new IllegalArgumentException("Unknown Ponderer Lib startup feature: " + key);
    }
}
