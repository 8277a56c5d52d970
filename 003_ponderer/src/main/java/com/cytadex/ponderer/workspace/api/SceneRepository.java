/*
 * Declares scene storage: copying, sanitizing and serializing DslScene objects, loading them, and
 * saving, finding or deleting them on local disk or on a Minecraft server. Scene ids can be paired
 * with an optional source pack name, both for server saves and for local lookup.
 */
package com.cytadex.ponderer.workspace.api;

import com.cytadex.ponderer.scene.DslScene;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public interface SceneRepository {
    DslScene copyScene(@Nullable DslScene source);

    /**
     * Builds the display key from an id and an optional pack, and that pack may be null.
     */
    String displaySceneKey(String id, @Nullable String sourcePack);

    boolean saveToServer(MinecraftServer server, String id, @Nullable String sourcePack, String content);

    List<WorkspaceResults.SyncFileRef> collectServerScriptRefs(MinecraftServer server);

    Path findLocalSceneFile(String id);

    /**
     * Overload of the lookup above that also narrows the search by source pack.
     */
    Path findLocalSceneFile(String id, @Nullable String sourcePack);

    WorkspaceResults.LocalSaveResult saveSceneToLocalDetailed(DslScene scene);

    boolean saveSceneToLocal(DslScene scene);

    String serializeLocalScene(DslScene scene);

    boolean deleteSceneLocal(String id);

    boolean deleteSceneByKey(String key);

    List<DslScene> loadScenes();

    void sanitizeScene(DslScene scene);
}
