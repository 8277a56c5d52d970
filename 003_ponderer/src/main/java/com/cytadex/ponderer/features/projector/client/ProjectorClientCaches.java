package com.cytadex.ponderer.features.projector.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Client caches of the projectors: the scene keys bound to each item. */
public final class ProjectorClientCaches {
    private static final Map<ResourceLocation, List<String>> SCENE_KEYS = new ConcurrentHashMap<>();

    private ProjectorClientCaches() {
    }

    /** Empties every cache, so the next lookup reads the current scenes. */
    public static void invalidateAll() {
        SCENE_KEYS.clear();
    }
}
