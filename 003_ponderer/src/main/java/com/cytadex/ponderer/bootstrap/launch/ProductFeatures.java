/*
 * Decides at startup which product features are on and converts them into the runtime features
 * they need. requirements reads an optional properties file, resolves each feature's policy from
 * layered sources, drops EDITOR when APPLICATION is off, publishes the result in a static set and
 * returns the union of required runtime features. enabled and require can only be used after
 * requirements has run, and they also recheck that every needed runtime feature is actually
 * enabled.
 */
package com.cytadex.ponderer.bootstrap.launch;

import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.spi.StartupFeatureProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

public final class ProductFeatures implements StartupFeatureProvider {
    /**
     * Null until requirements runs; volatile so later readers on other threads see the published
     * immutable set.
     */
    private static volatile Set<ProductFeature> requested;

    @Override
    public Set<RuntimeFeature> requirements(Path gameDirectory, Properties legacyConfig,
                                            Set<String> externalKeys) {
        Properties config = new Properties();
        // The ponderer.config system property overrides the default path under the game directory;
        // a missing file is not an error and leaves config empty.
        Path configPath = Path.of(System.getProperty(
            "ponderer.config", gameDirectory.resolve("config/ponderer.properties").toString()));
        if (Files.exists(configPath)) {
            try (InputStream input = Files.newInputStream(configPath)) {
                config.load(input);
            } catch (IOException error) {
                throw new IllegalStateException("Cannot read " + configPath, error);
            }
        }
        EnumSet<ProductFeature> selected = EnumSet.noneOf(ProductFeature.class);
        for (ProductFeature feature : ProductFeature.values()) {
            String key = feature.key();
            // Lookup order, first found wins: system property ponderer.<key>, the config file,
            // system property pondererlib.<key>, the legacy config, then AUTO. For example,
            // editor=OFF in the file beats any legacy value but loses to -Dponderer.editor=AUTO.
            String raw = System.getProperty("ponderer." + key, config.getProperty(
                key, System.getProperty("pondererlib." + key, legacyConfig.getProperty(key, "AUTO"))));
            RuntimeFeatures.Policy policy;
            try {
                // Case and surrounding spaces are ignored; an unknown policy name aborts startup,
                // naming the key and the raw text.
                policy = RuntimeFeatures.Policy.valueOf(raw.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException error) {
                throw new IllegalArgumentException("Invalid ponderer " + key + " policy: " + raw, error);
            }
            // Every policy other than OFF, AUTO included, selects the feature.
            if (policy != RuntimeFeatures.Policy.OFF) selected.add(feature);
        }
        // EDITOR depends on APPLICATION, so it is dropped before requirements are collected and
        // never requests its runtime features alone.
        if (!selected.contains(ProductFeature.APPLICATION)) {
            selected.remove(ProductFeature.EDITOR);
        }
        requested = Set.copyOf(selected);
        EnumSet<RuntimeFeature> libraryFeatures = EnumSet.noneOf(RuntimeFeature.class);
        // Union of the selected features' runtime requirements; duplicates collapse in the
        // EnumSet.
        selected.forEach(feature -> libraryFeatures.addAll(feature.requirements()));
        System.getLogger("Ponderer/Mixins").log(System.Logger.Level.INFO,
                                                "Product features requested={0}", selected);
        return libraryFeatures;
    }

    @Override
    public boolean ownsFeatureKey(String key) {
        for (ProductFeature feature : ProductFeature.values()) {
            if (feature.key().equals(key)) return true;
        }
        return false;
    }

    public static boolean enabled(ProductFeature feature) {
        if (requested == null) {
            throw new IllegalStateException("Ponderer startup policy has not been initialized");
        }
        // Enabled means requested at startup, every runtime feature it needs reports enabled, and
        // for EDITOR, APPLICATION passes this same test.
        return requested.contains(feature) && feature.requirements().stream().allMatch(RuntimeFeatures::enabled)
            && (feature != ProductFeature.EDITOR || enabled(ProductFeature.APPLICATION));
    }

    public static void require(ProductFeature feature, String location) {
        // The message names the caller's location and the ponderer.<key> property to set.
        if (!enabled(feature)) {
            throw new IllegalStateException(location + ": ponderer." + feature.key()
                + " or its Lib prerequisites are disabled; enable them and restart");
        }
    }
}
