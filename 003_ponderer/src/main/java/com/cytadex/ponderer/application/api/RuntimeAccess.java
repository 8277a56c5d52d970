/*
 * Static gateway that hands out the runtime engine from an installed supplier and sends
 * scene-specific work to the engine that owns a scene. install must run before engine(), or
 * engine() throws IllegalStateException. engineFor and resolvePonderSceneRefs fall back to
 * engine() for scenes without an owner, so they depend on the same order. Scene listing and
 * scene-id lookups go straight to SceneVariants.
 */
package com.cytadex.ponderer.application.api;

import com.cytadex.ponderer.runtime.api.EditableScenes;
import com.cytadex.ponderer.runtime.api.RuntimeEngine;
import com.cytadex.ponderer.runtime.api.SceneCatalog;
import com.cytadex.ponderer.runtime.api.SceneVariants;
import com.cytadex.ponderer.scene.DslScene;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** Explicit application adapter over the published runtime engine. */
public final class RuntimeAccess {

    /**
     * Read through get() on every engine() call, so a supplier that returns a different engine is
     * picked up without calling install again.
     */
    private static Supplier<RuntimeEngine> source;

    private RuntimeAccess() {
    }

    public static void install(Supplier<RuntimeEngine> engine) {
        source = Objects.requireNonNull(engine);
    }

    public static RuntimeEngine engine() {
        if (source == null) {
            throw new IllegalStateException("Runtime host has not been installed");
        }
        return source.get();
    }

    public static RuntimeEngine engineFor(DslScene scene) {
        // Lookup order: the editable-scene owner first, then the variant owner, then the installed
        // engine.
        RuntimeEngine owner = EditableScenes.owner(scene);
        if (owner == null) {
            owner = SceneVariants.owner(scene);
        }
        return owner == null ? engine() : owner;
    }

    public static List<DslScene> scenes() {
        return SceneVariants.activeScenes();
    }

    public static Set<SceneCatalog.PonderSceneRef> resolvePonderSceneRefs(
        Collection<String> keys) {
        // The LinkedHashSet keeps refs in active-scene order and drops duplicates. Each matching
        // scene is resolved one key at a time by its own engine's catalog. Keys that match no
        // active scene add nothing.
        LinkedHashSet<SceneCatalog.PonderSceneRef> refs = new LinkedHashSet<>();
        for (DslScene scene : scenes()) {
            if (keys.contains(scene.sceneKey())) {
                refs.addAll(engineFor(scene).catalog()
                    .resolvePonderSceneRefs(List.of(scene.sceneKey())));
            }
        }
        return refs;
    }

    public static SceneCatalog.SceneMatch findBySceneId(ResourceLocation id, int occurrence) {
        return SceneVariants.findBySceneId(id, occurrence);
    }
}
