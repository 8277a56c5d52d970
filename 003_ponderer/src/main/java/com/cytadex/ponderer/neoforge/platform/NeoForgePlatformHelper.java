/*
 * Answers the platform questions of the common code from NeoForge's loader state: the physical
 * side, the loaded mod list and the game directory. The config directory is the "config" folder
 * under the game directory.
 */
package com.cytadex.ponderer.neoforge.platform;

import com.cytadex.ponderer.platform.services.PlatformHelper;

import java.nio.file.Path;
import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;

public final class NeoForgePlatformHelper implements PlatformHelper {
    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isClient() {
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // Returns false unconditionally, whatever environment the game runs in.
        return false;
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public Path getGameDir() {
        return FMLLoader.getGamePath();
    }

    @Override
    public Path getConfigDir() {
        return FMLLoader.getGamePath().resolve("config");
    }

    /**
     * The supplier is only called on the physical client. On a dedicated server neither the
     * Runnable nor any client-only class it names is created.
     */
    @Override
    public void executeOnClient(Supplier<Runnable> runnable) {
        if (isClient()) {
            runnable.get().run();
        }
    }
}
