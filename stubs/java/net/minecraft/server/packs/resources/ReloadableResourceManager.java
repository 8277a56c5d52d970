// Stand-in for the game's ReloadableResourceManager (the game is not served): the client's resource manager;
// a reload swaps in a new set of packs and calls the registered listeners in order.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;

public class ReloadableResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private MultiPackResourceManager resources;

    public ReloadableResourceManager(PackType type) {
        this.type = type;
        this.resources = new MultiPackResourceManager(type, List.of());
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Reads the packs (later ones override earlier ones) and runs every listener on the calling thread, each
     * preparing and applying before the next starts. A failing listener fails the reload.
     */
    public void createReload(List<PathPackResources> packs) {
        resources = new MultiPackResourceManager(type, packs);
        Executor sameThread = Runnable::run;
        for (PreparableReloadListener listener : listeners) {
            listener.reload(CompletableFuture::completedFuture, resources, sameThread, sameThread).join();
        }
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        return resources.getResource(location);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        return resources.listResources(path, filter);
    }
}
