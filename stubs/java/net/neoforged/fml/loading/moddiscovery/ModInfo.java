// Stand-in for NeoForge's ModInfo (NeoForge is not served): one [[mods]] entry of a mods file.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModInfo implements IModInfo {
    private final ModFileInfo owningFile;
    private final String modId;

    public ModInfo(ModFileInfo owningFile, String modId) {
        this.owningFile = owningFile;
        this.modId = modId;
    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public IModFileInfo getOwningFile() {
        return owningFile;
    }
}
