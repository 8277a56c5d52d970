// Stand-in for NeoForge's IModInfo (NeoForge is not served): one [[mods]] entry of a mods file.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
