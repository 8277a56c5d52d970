/*
 * Declares the scene storage operations as signatures: copying, key display, local and server
 * saves, listing server script references, finding and deleting local files, serializing, loading
 * and sanitizing DslScene values.
 */
package com.cytadex.ponderer.workspace.api;

import com.cytadex.ponderer.scene.DslScene;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

/** Centralized owner for scene JSON normalization, local storage, server storage, and deletion. */
public interface SceneRepository {
	/**
	 * Accepts a null scene.
	 */
	DslScene copyScene(@Nullable DslScene scene);

	String displaySceneKey(String sceneId, @Nullable String fallbackPack);

	boolean saveToServer(MinecraftServer server, String oldKey, @Nullable String oldPack, String json);

	List<WorkspaceResults.SyncFileRef> collectServerScriptRefs(MinecraftServer server);

	Path findLocalSceneFile(String sceneId);

	Path findLocalSceneFile(String sceneId, @Nullable String pack);

	WorkspaceResults.LocalSaveResult saveSceneToLocalDetailed(DslScene scene);

	/**
	 * Takes the scene as loaded and as edited plus a file path, and returns the save result paired
	 * with a scene.
	 */
	EditedScene saveEdit(DslScene original, DslScene edited, Path contextFile, boolean overwrite);

	boolean saveSceneToLocal(DslScene scene);

	String serializeLocalScene(DslScene scene);

	boolean deleteSceneLocal(String scenePath);

	boolean deleteSceneByKey(String sceneKey);

	List<DslScene> loadScenes();

	record EditedScene(WorkspaceResults.LocalSaveResult result, DslScene document) {}

	void sanitizeScene(DslScene scene);
}
