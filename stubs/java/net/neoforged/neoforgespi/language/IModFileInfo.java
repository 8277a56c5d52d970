// Stand-in for NeoForge's IModFileInfo (NeoForge is not served): the metadata of one mod file.
package net.neoforged.neoforgespi.language;

import java.util.List;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();

    List<IModInfo> getMods();
}
