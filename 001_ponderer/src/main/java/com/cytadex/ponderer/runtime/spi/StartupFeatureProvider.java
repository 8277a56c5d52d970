package com.cytadex.ponderer.runtime.spi;

import com.cytadex.ponderer.runtime.api.RuntimeFeature;

import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

/** Optional selector of runtime features needed at startup. */
public interface StartupFeatureProvider {
    /** Additional features required by the given configuration. */
    Set<RuntimeFeature> requirements(Path configDir, Properties configured, Set<String> environmentKeys);

    /** Whether a startup environment key belongs to this optional provider. */
    default boolean ownsFeatureKey(String key) { return false; }
}
