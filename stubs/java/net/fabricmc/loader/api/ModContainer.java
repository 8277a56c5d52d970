// Stand-in for Fabric Loader's ModContainer (Fabric is not served): a loaded mod, its metadata and where its files are.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata getMetadata, List<Path> getRootPaths) {
    /** The file at that path under the first root holding it. */
    public Optional<Path> findPath(String file) {
        return getRootPaths.stream().map(root -> root.resolve(file)).filter(Files::exists).findFirst();
    }
}
