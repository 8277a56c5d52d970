package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The scene documents one runtime engine serves, and the Ponder scene ids its plugin registered
 * for them.
 */
public final class SceneCatalog {
    /**
     * A Ponder scene id resolved back to its document and the segment it was built from.
     */
    public record SceneMatch(DslScene scene, int sceneIndex) {}

    /**
     * One registration of a Ponder scene id; occurrence counts earlier registrations of the same
     * id, so it lines up with findBySceneId.
     */
    public record PonderSceneRef(ResourceLocation sceneId, int occurrence) {}

    /**
     * Always an unmodifiable list; setScenes swaps in a whole new one.
     */
    private volatile List<DslScene> scenes = List.of();
    private final PonderIdIndex ponderIds = new PonderIdIndex();

    public SceneCatalog() {}

    public void setScenes(List<DslScene> scenes) {
        this.scenes = List.copyOf(scenes);
    }

    /**
     * The stored documents themselves, for lookups that hand out copies on their own; callers must
     * not change them.
     */
    public List<DslScene> documents() {
        return scenes;
    }

    /** Detached copies of every scene in the catalog, in catalog order. */
    public List<DslScene> getScenes() {
        return scenes.stream().map(SceneCodec::snapshot).toList();
    }

    /**
     * Detached copies of the scenes this catalog currently serves: a scene whose identity has a
     * selected variant in another catalog is left out.
     */
    public List<DslScene> getActiveScenes() {
        return scenes.stream().filter(scene -> SceneVariants.isActive(this, scene)).map(SceneCodec::snapshot).toList();
    }

    /** A detached copy of the first scene with this scene key, or null. */
    @Nullable
    public DslScene findByKey(String sceneKey) {
        DslScene scene = document(sceneKey);
        return scene == null ? null : SceneCodec.snapshot(scene);
    }

    public void registerPonderIdMapping(String ponderId, String sceneKey, int sceneIndex) {
        ponderIds.register(ponderId, sceneKey, sceneIndex);
    }

    public void clearPonderIdMapping() {
        ponderIds.clear();
    }

    /**
     * Resolves the occurrence-th registration of a Ponder scene id (0-based, in registration order)
     * to a copy of its document. Null when the id has no such registration or its scene has left
     * the catalog.
     */
    @Nullable
    public SceneMatch findBySceneId(ResourceLocation sceneId, int occurrence) {
        List<PonderIdIndex.SceneKeyEntry> entries = ponderIds.entries.get(sceneId.toString());
        if (entries == null || occurrence < 0 || occurrence >= entries.size()) return null;
        PonderIdIndex.SceneKeyEntry entry = entries.get(occurrence);
        DslScene scene = document(entry.sceneKey());
        return scene == null ? null : new SceneMatch(SceneCodec.snapshot(scene), entry.sceneIndex());
    }

    /** Every registered Ponder scene id that belongs to one of the given scene keys. */
    public Set<PonderSceneRef> resolvePonderSceneRefs(Collection<String> sceneKeys) {
        Set<PonderSceneRef> refs = new LinkedHashSet<>();
        for (Map.Entry<String, List<PonderIdIndex.SceneKeyEntry>> id : ponderIds.entries.entrySet()) {
            ResourceLocation sceneId = ResourceLocation.tryParse(id.getKey());
            if (sceneId == null) continue;
            List<PonderIdIndex.SceneKeyEntry> entries = id.getValue();
            for (int occurrence = 0; occurrence < entries.size(); occurrence++)
                if (sceneKeys.contains(entries.get(occurrence).sceneKey())) refs.add(new PonderSceneRef(sceneId, occurrence));
        }
        return refs;
    }

    /**
     * Among scenes sharing a key, the one this catalog serves is preferred.
     */
    @Nullable
    private DslScene document(String sceneKey) {
        DslScene found = null;
        for (DslScene scene : scenes) {
            if (!Objects.equals(scene.sceneKey(), sceneKey)) continue;
            if (SceneVariants.isActive(this, scene)) return scene;
            if (found == null) found = scene;
        }
        return found;
    }
}
