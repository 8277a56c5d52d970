// Stand-in for NeoForge's IModFile (NeoForge is not served): one mod file (a directory or jar root).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
