/*
 * Enumerates the product features, each pairing a configuration key with the runtime features it
 * needs; the constructor freezes those into an immutable set, so FEEDBACK needs no runtime feature
 * at all.
 */
package com.cytadex.ponderer.bootstrap.launch;

import com.cytadex.ponderer.runtime.api.RuntimeFeature;

import java.util.Set;

public enum ProductFeature {
    APPLICATION("application", RuntimeFeature.CORE, RuntimeFeature.SHADER_LIGHTS),
    EDITOR("editor", RuntimeFeature.DETACHED_RENDERING, RuntimeFeature.UI_EXTENSIONS,
           RuntimeFeature.TIMELINE),
    FEEDBACK("feedback");

    private final String key;
    private final Set<RuntimeFeature> requirements;

    ProductFeature(String key, RuntimeFeature... requirements) {
        this.key = key;
        this.requirements = Set.of(requirements);
    }

    public String key() {
        return key;
    }

    public Set<RuntimeFeature> requirements() {
        return requirements;
    }
}
