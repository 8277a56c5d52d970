// Stand-in for Fabric API's CommonLifecycleEvents (Fabric is not served): tags bound, fired by the stand-in game when
// the client receives the server's tags.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.RegistryAccess;

public final class CommonLifecycleEvents {
    public static final Event<TagsLoaded> TAGS_LOADED = new Event<>(listeners -> (registries, client) -> listeners.forEach(l -> l.onTagsLoaded(registries, client)));

    private CommonLifecycleEvents() {
    }

    @FunctionalInterface
    public interface TagsLoaded {
        void onTagsLoaded(RegistryAccess registries, boolean client);
    }
}
