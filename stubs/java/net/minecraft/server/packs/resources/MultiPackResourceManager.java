// Stand-in for the game's MultiPackResourceManager (the game is not served): a resource manager over packs
// in order, a later pack overriding an earlier one.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PathPackResources> packs;

    public MultiPackResourceManager(PackType type, List<PathPackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            PathPackResources pack = packs.get(i);
            IoSupplier<InputStream> opener = pack.getResource(type, location);
            if (opener != null) {
                return Optional.of(new Resource(opener));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // A path ending in a slash is accepted here, where the game's class throws an
        // IllegalArgumentException.
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PathPackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (location, opener) -> {
                    if (filter.test(location)) {
                        found.put(location, new Resource(opener));
                    }
                });
            }
        }
        return found;
    }
}
