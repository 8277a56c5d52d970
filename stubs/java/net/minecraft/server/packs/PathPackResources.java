// Stand-in for the game's PathPackResources (the game is not served): a pack read from a root path, a directory or an opened zip.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources {
    private final String packId;
    private final Path root;

    public PathPackResources(String packId, Path root) {
        this.packId = packId;
        this.root = root;
    }

    /** The opener of the file at the location, or null when this pack does not hold it. */
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        // Resolves the path as given; the game's class checks each path segment and gives null for
        // an invalid one.
        Path file = root.resolve(type.getDirectory()).resolve(location.getNamespace()).resolve(location.getPath());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    /** Hands every file below namespace/path to the output, with its location. */
    public void listResources(PackType type, String namespace, String path,
            BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        Path namespaceRoot = root.resolve(type.getDirectory()).resolve(namespace);
        Path start = namespaceRoot.resolve(path);
        if (!Files.isDirectory(start)) {
            return;
        }
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                String relative = namespaceRoot.relativize(file).toString().replace('\\', '/');
                ResourceLocation location = ResourceLocation.tryBuild(namespace, relative);
                if (location != null) {
                    output.accept(location, () -> Files.newInputStream(file));
                }
            }
        } catch (IOException e) {
            // A failed listing throws here; the game's class logs it and lists nothing.
            throw new UncheckedIOException("Cannot list " + start + " in pack " + packId, e);
        }
    }

    public List<String> getNamespaces(PackType type) {
        Path top = root.resolve(type.getDirectory());
        if (!Files.isDirectory(top)) {
            return List.of();
        }
        try (Stream<Path> namespaces = Files.list(top)) {
            return namespaces.filter(Files::isDirectory)
                    .map(dir -> dir.getFileName().toString().replace("/", ""))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list namespaces of pack " + packId, e);
        }
    }

    @Override
    public String toString() {
        return "PathPackResources{" + packId + "}";
    }
}
