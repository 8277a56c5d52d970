/*
 * Loader-neutral contract for environment queries, directory locations and deferred client-only
 * execution.
 */
package com.cytadex.ponderer.platform.services;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;

public interface PlatformHelper {

    String getPlatformName();

    boolean isClient();

    boolean isDevelopmentEnvironment();

    boolean isModLoaded(String modId);

    /**
     * Implementations that cannot report versions inherit an empty immutable map.
     */
    default Map<String, String> loadedModVersions() {
        return Map.of();
    }

    Path getGameDir();

    Path getConfigDir();

    void executeOnClient(Supplier<Runnable> runnable);
}
