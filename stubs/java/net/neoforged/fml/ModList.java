// Stand-in for NeoForge's ModList (NeoForge is not served): the loaded mods, as the loader found them.
package net.neoforged.fml;

import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return getModFileById(modId) != null;
    }

    public java.util.Optional<? extends ModContainer> getModContainerById(String modId) {
        return java.util.Optional.ofNullable(ModLoader.container(modId));
    }

    public IModFileInfo getModFileById(String modId) {
        return FMLLoader.getLoadingModList().getModFileById(modId);
    }
}
