package com.cytadex.ponderer.platform.services;

import com.cytadex.ponderer.projector.ProjectorBlockEntity;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_3222;

public interface PlatformHelper {

    String getPlatformName();

    boolean isClient();

    boolean isDevelopmentEnvironment();

    boolean isModLoaded(String modId);

    /** mod id → version string; empty by default. */
    default Map<String, String> loadedModVersions() {
        // The default Map.of() is immutable, so callers must copy it before adding entries; an
        // empty map means no versions are reported.
        return Map.of();
    }

    Path getGameDir();

    Path getConfigDir();

    /** Runs the supplied task on the client only. */
    void executeOnClient(Supplier<Runnable> task);

    /** Opens a Projector menu on the server; does nothing by default. */
    default void openProjectorMenu(class_3222 player, ProjectorBlockEntity projector) {}
}
