/*
 * Decides once, at loader startup, which runtime features are active, and answers capability
 * queries from that frozen decision afterwards. initialize merges discovered features,
 * plugin-provider requirements, an extra feature list and per-feature AUTO/ON/OFF policies read
 * from system properties or a properties file. It then closes the set over dependencies and
 * publishes the result as one State. Every query goes through state(), so any call before
 * initialize throws. Player enhancements are gated twice: by the startup decision, and at run time
 * by open requests unless the policy is ON.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.launch.RuntimeFeatureDiscovery;
import com.cytadex.ponderer.runtime.spi.StartupFeatureProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Immutable capability view decided during loader startup. */
public final class RuntimeFeatures {
    public enum Policy { AUTO, ON, OFF }
    private record State(Set<RuntimeFeature> requested, Set<RuntimeFeature> enabled, EnumMap<RuntimeFeature, Policy> policies) {}
    /**
     * Volatile so that readers outside the synchronized initialize see the fully built State once
     * it is assigned.
     */
    private static volatile State startup;
    /**
     * Holds one fresh identity token per open player request, so closing one handle removes only
     * its own token and never another caller's.
     */
    private static final Set<Object> PLAYER_REQUESTS = ConcurrentHashMap.newKeySet();
    private RuntimeFeatures() {}

    public static synchronized void initialize(Collection<Path> roots, Path gameDirectory) {
        // The first call wins and later calls are ignored, even with different roots or directory.
        if (startup != null) return;
        var config = new java.util.Properties();
        // The pondererlib.config system property overrides the default
        // gameDirectory/config/pondererlib.properties; a missing file just leaves the properties
        // empty.
        var configFile = Path.of(System.getProperty("pondererlib.config", gameDirectory.resolve("config/pondererlib.properties").toString()));
        if (Files.exists(configFile)) try (var input = Files.newInputStream(configFile)) { config.load(input); }
        catch (IOException error) { throw new IllegalStateException("Cannot read " + configFile, error); }
        var discovered = RuntimeFeatureDiscovery.discover(roots, gameDirectory);
        var providers = RuntimeFeatureDiscovery.providers(roots);
        // The pondererlib.features system property overrides the file's features entry; the list
        // splits on commas and whitespace, so "a, b c" yields three references.
        var extra = System.getProperty("pondererlib.features", config.getProperty("features", ""));
        var pluginRequests = new java.util.LinkedHashSet<String>();
        for (var ref : extra.split("[,\\s]+")) if (!ref.isBlank()) {
            var normalized = ref.toLowerCase(java.util.Locale.ROOT);
            // For example "PondererLib:Player" is lowercased to "pondererlib:player" and stripped
            // to "player" before providers see it.
            if (normalized.startsWith("pondererlib:")) normalized = normalized.substring("pondererlib:".length());
            pluginRequests.add(normalized);
            var key = normalized;
            // Only keys that no provider claims are parsed as built-in features; provider-owned
            // keys reach providers only through pluginRequests.
            if (providers.stream().noneMatch(provider -> provider.ownsFeatureKey(key))) discovered.add(RuntimeFeature.parse(ref));
        }
        for (var provider : providers) discovered.addAll(provider.requirements(gameDirectory, config, Set.copyOf(pluginRequests)));
        var policies = new EnumMap<RuntimeFeature, Policy>(RuntimeFeature.class);
        for (var feature : RuntimeFeature.values()) {
            // Per-feature policy comes from the pondererlib.<key> system property, then the config
            // entry <key>, then AUTO; the value is trimmed and matched case-insensitively, and
            // anything else fails startup.
            var source = System.getProperty("pondererlib." + feature.key(), config.getProperty(feature.key(), "AUTO"));
            Policy policy;
            try { policy = Policy.valueOf(source.trim().toUpperCase(java.util.Locale.ROOT)); }
            catch (IllegalArgumentException error) { throw new IllegalArgumentException("Invalid pondererlib " + feature.key() + " policy: " + source, error); }
            policies.put(feature, policy);
            if (policy == Policy.ON) discovered.add(feature);
        }
        var enabled = discovered.clone();
        enabled.removeIf(feature -> policies.get(feature) == Policy.OFF);
        boolean changed;
        do {
            changed = false;
            // Adds dependencies of enabled features unless they are policy OFF, and repeats until
            // nothing changes so that chains A to B to C are fully pulled in.
            for (var feature : EnumSet.copyOf(enabled)) for (var dependency : feature.dependencies()) if (policies.get(dependency) != Policy.OFF) changed |= enabled.add(dependency);
        } while (changed);
        // Drops any feature whose dependencies are not all enabled, repeating because one removal
        // can break another: if A needs B, B needs C, and C is OFF, B goes first and A on the next
        // pass.
        do changed = enabled.removeIf(feature -> !enabled.containsAll(feature.dependencies())); while (changed);
        // requested keeps features that were dropped, so requestPlayerEnhancements can tell "asked
        // for but unavailable" apart from "never asked for".
        startup = new State(Set.copyOf(discovered), Set.copyOf(enabled), policies);
        System.getLogger("PondererLib/Mixins").log(System.Logger.Level.INFO, "Startup features requested={0}, enabled={1}", discovered, enabled);
    }

    private static State state() {
        State value = startup;
        if (value == null) throw new IllegalStateException("Ponderer Lib startup features have not been initialized by the loader Mixin plugin");
        return value;
    }
    public static boolean enabled(RuntimeFeature feature) { return state().enabled.contains(feature); }
    public static java.util.Set<RuntimeFeature> enabledFeatures() { return state().enabled; }
    public static Policy policy(RuntimeFeature feature) { return state().policies().get(feature); }
    public static void require(RuntimeFeature feature, String operation) {
        if (!enabled(feature)) throw new IllegalStateException(operation + ": capability pondererlib:" + feature.key()
            + " is unavailable at startup. Declare it in META-INF/pondererlib.features.properties (features="
            + feature.key() + ") or set -Dpondererlib." + feature.key() + "=ON and restart; OFF prerequisites must also be enabled.");
    }
    public static java.lang.AutoCloseable requestPlayerEnhancements(String owner) {
        if (owner == null || owner.isBlank()) throw new IllegalArgumentException("Missing request owner");
        if (!enabled(RuntimeFeature.PLAYER)) {
            // When PLAYER was disabled by policy, or was requested but lost a dependency, callers
            // get a do-nothing handle instead of an error; otherwise require throws.
            if (playerPolicy() == Policy.OFF || state().requested().contains(RuntimeFeature.PLAYER)) return () -> {};
            require(RuntimeFeature.PLAYER, owner);
        }
        var request = new Object();
        PLAYER_REQUESTS.add(request);
        return () -> PLAYER_REQUESTS.remove(request);
    }
    /**
     * Under AUTO the enhancements are active only while at least one request handle is open; ON
     * keeps them active whenever PLAYER is enabled.
     */
    public static boolean playerEnabled() { return enabled(RuntimeFeature.PLAYER) && (playerPolicy() == Policy.ON || !PLAYER_REQUESTS.isEmpty()); }
    public static boolean interfacesEnabled() { return enabled(RuntimeFeature.INTERFACES); }
    public static void requireInterfaces(String operation) { require(RuntimeFeature.INTERFACES, operation); }
    public static Policy playerPolicy() { return policy(RuntimeFeature.PLAYER); }
    public static Policy interfacePolicy() { return policy(RuntimeFeature.INTERFACES); }
}
