/*
 * Declares pack operations: exporting all or selected scenes with their structures into a named,
 * versioned pack; scanning and importing source packs; loading ponder packs from resource packs;
 * and removing orphaned packs. Each export comes in two forms, a detailed one that returns a
 * result object and one that returns a boolean.
 */
package com.cytadex.ponderer.workspace.api;

import com.cytadex.ponderer.scene.DslScene;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public interface PackService {
    WorkspaceResults.PackExportResult packScenesAndStructuresDetailed(
        String packName,
        String packVersion,
        String packAuthor);

    boolean packScenesAndStructures(String packName, String packVersion, String packAuthor);

    /**
     * selectedScenePaths limits the export to those scenes, where the method without it takes
     * every scene.
     */
    WorkspaceResults.PackExportResult packSelectedScenesAndStructuresDetailed(
        String packName,
        String packVersion,
        String packAuthor,
        Set<String> selectedScenePaths);

    boolean packSelectedScenesAndStructures(String packName, String packVersion, String packAuthor,
        Set<String> selectedScenePaths);

    List<PonderPackInfo> scanAvailableSourcePacks();

    WorkspaceResults.PackImportResult importPackFromResourcePack(Path sourcePackPath);

    /**
     * Adds the structure names a scene refers to into the caller's set, so several scenes can be
     * gathered into one set; scene may be null.
     */
    void collectStructureReferences(@Nullable DslScene scene, Set<String> out);

    /**
     * This is the only method here declared to throw IOException; uninstallOrphans is passed in by
     * the caller rather than decided inside.
     */
    WorkspaceResults.PackUpdateInfo loadPonderPackFromResourcePack(Path resourcePackPath,
        boolean uninstallOrphans) throws IOException;

    WorkspaceResults.AutoLoadResult autoLoadPonderPacks();

    void removeOrphanedPacks(List<String> newlyLoadedScenePaths);
}
