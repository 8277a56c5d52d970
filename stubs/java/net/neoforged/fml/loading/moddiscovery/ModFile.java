// Stand-in for NeoForge's ModFile (NeoForge is not served): a mod file read in place from its root (a directory or an opened jar).
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

import net.neoforged.neoforgespi.locating.IModFile;

public class ModFile implements IModFile {
    private final Path root;

    public ModFile(Path root) {
        this.root = root;
    }

    @Override
    public Path findResource(String... pathName) {
        Path path = root;
        for (String name : pathName) {
            path = path.resolve(name);
        }
        return path;
    }

    @Override
    public String toString() {
        return "ModFile{" + root.toUri() + "}";
    }
}
