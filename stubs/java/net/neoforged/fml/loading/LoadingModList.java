// Stand-in for NeoForge's LoadingModList (NeoForge is not served): the mod files and mods found at start.
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Holds an immutable copy of the mod files; an unknown mod id gives null.
 */
public class LoadingModList {
    private final List<ModFileInfo> modFiles;

    public LoadingModList(List<ModFileInfo> modFiles) {
        this.modFiles = List.copyOf(modFiles);
    }

    public List<ModFileInfo> getModFiles() {
        return modFiles;
    }

    public List<IModInfo> getMods() {
        return modFiles.stream().flatMap(file -> file.getMods().stream()).toList();
    }

    public ModFileInfo getModFileById(String modId) {
        for (IModInfo mod : getMods()) {
            if (mod.getModId().equals(modId)) {
                return (ModFileInfo) mod.getOwningFile();
            }
        }
        return null;
    }
}
