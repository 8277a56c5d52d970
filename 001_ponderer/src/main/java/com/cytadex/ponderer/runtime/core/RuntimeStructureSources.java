/*
 * Lets a single global load call find the StructureSource behind each routed schematic id. Each
 * Registration takes a unique owner number and builds handles of the form
 * "ponderer_runtime:<owner>/<namespace>/<path>". It publishes them in a shared map and removes
 * only its own handles on close. load returns null for any handle that was never routed or has
 * been closed.
 */
package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.runtime.spi.StructureSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3499;

/** Maps runtime schematic handles back to the structure sources that load them. */
public final class RuntimeStructureSources {
    private record Resource(StructureSource source, class_2960 original) {}

    private static final AtomicLong NEXT_OWNER = new AtomicLong();
    /**
     * Shared by all registrations; the concurrent map lets load read while registrations add or
     * remove entries.
     */
    private static final Map<class_2960,Resource> RESOURCES = new ConcurrentHashMap<>();

    private RuntimeStructureSources() {}

    @Nullable
    public static class_3499 load(class_2960 handle) {
        Resource resource = RESOURCES.get(handle);
        return resource == null ? null : resource.source().loadSchematic(resource.original());
    }

    static final class Registration implements AutoCloseable {
        private final long owner = NEXT_OWNER.incrementAndGet();
        private final StructureSource source;
        private final Map<class_2960,class_2960> handles = new HashMap<>();

        Registration(StructureSource source) { this.source = source; }

        class_2960 route(class_2960 original) {
            return handles.computeIfAbsent(original, id -> {
                // Example: owner 3 routing "mymod:gears/a" gets
                // "ponderer_runtime:3/mymod/gears/a". The owner number keeps two registrations
                // with the same original id from overwriting each other.
                class_2960 handle = class_2960.method_60655("ponderer_runtime", owner + "/" + id.method_12836() + "/" + id.method_12832());
                RESOURCES.put(handle, new Resource(source, original));
                return handle;
            });
        }

        /**
         * Since the local map is emptied, a later route call creates and publishes fresh entries,
         * which is what a new registerScenes pass relies on.
         */
        @Override public void close() { handles.values().forEach(RESOURCES::remove); handles.clear(); }
    }
}
