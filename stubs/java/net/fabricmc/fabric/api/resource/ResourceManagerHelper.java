// Stand-in for Fabric API's ResourceManagerHelper (Fabric is not served): the reload listeners mods add for each pack
// type; the stand-in game hands them to its resource manager before the first reload.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, key -> new ResourceManagerHelper());
    }

    /** A second listener with the same id is refused, as ids name listeners. */
    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        if (listeners.stream().anyMatch(existing -> existing.getFabricId().equals(listener.getFabricId()))) {
            throw new IllegalStateException("Duplicate reload listener " + listener.getFabricId());
        }
        listeners.add(listener);
    }

    /** The listeners registered so far, for the host's resource manager. */
    public List<IdentifiableResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }
}
