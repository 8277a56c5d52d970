/*
 * Reads, writes, lists and deletes scene JSON files, taking every path from the layout in the
 * shared WorkspaceFiles. Saving to the server decodes the JSON to learn the scene's id and pack,
 * writes the text there and then removes the file left behind by a rename. Local saves sanitize
 * the scene in place and pretty-print it through SceneCodec, and edits may be merged through
 * SceneJsonMerge with what is on disk. Loading walks the local scene folder and then each pack
 * folder in sorted order, skipping files that fail to decode or lack an id; deletions are reported
 * through the files' sceneDeleted callback.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.workspace.api.SceneRepository;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/** Scene documents as JSON files in the workspace (local) and in the world (server). */
public final class LocalSceneRepository implements SceneRepository {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shared workspace context: its layout supplies every path, and its sceneDeleted callback is
     * told of each deletion.
     */
    private final WorkspaceFiles files;

    LocalSceneRepository(WorkspaceFiles files) {
        this.files = files;
    }

    /**
     * Null and whitespace-only names both count as no pack, so "  " gives false.
     */
    private static boolean hasPack(@Nullable String pack) {
        return pack != null && !pack.isBlank();
    }

    @Override
    public DslScene copyScene(@Nullable DslScene scene) {
        return SceneCodec.copy(scene);
    }

    @Override
    public String displaySceneKey(String sceneId, @Nullable String fallbackPack) {
        // With pack "demo" and id "intro" the key is "demo/intro"; a null or blank pack leaves the
        // bare id, the form deleteSceneByKey splits apart again.
        return hasPack(fallbackPack) ? fallbackPack + "/" + sceneId : sceneId;
    }

    /** Writes the scene into the world; a renamed scene's old file is removed. */
    @Override
    public boolean saveToServer(MinecraftServer server, String oldKey, @Nullable String oldPack, String json) {
        // Any I/O or runtime failure, a decode error included, ends in false with a warning.
        try {
            DslScene scene = SceneCodec.decode(json);
            // The target comes from the decoded id and pack rather than from oldKey, so JSON
            // without an id has nowhere to go and is refused before anything is written.
            if (scene == null || scene.id == null) return false;
            Path target = files.layout.resolveServerScenePath(server, WorkspaceLayout.parseId(scene.id), scene.pack);
            if (target == null) return false;
            Files.createDirectories(target.getParent());
            // The JSON is written as it was received, not re-encoded.
            Files.writeString(target, json, StandardCharsets.UTF_8);
            // The old file is deleted only after the new one is written, so a failed write leaves
            // it in place; when old and new resolve to the same path nothing is deleted.
            if (oldKey != null && !oldKey.isBlank()) {
                Path old = files.layout.resolveServerScenePath(server, WorkspaceLayout.parseId(oldKey), oldPack);
                if (old != null && !old.equals(target)) Files.deleteIfExists(old);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot save scene {} to the server", oldKey, e);
            return false;
        }
    }

    /** The world's scenes, then those of each pack the world holds (saveToServer puts a pack's scenes there). */
    @Override
    public List<WorkspaceResults.SyncFileRef> collectServerScriptRefs(MinecraftServer server) {
        // Copied into a mutable list because list returns unmodifiable lists.
        List<Path> sceneFiles = new ArrayList<>(list(files.layout.getServerSceneDir(server), ".json"));
        // The packs folder sits beside the server scene folder, as WORLD/ponderer/packs next to
        // WORLD/ponderer/scripts.
        Path packs = files.layout.getServerSceneDir(server).resolveSibling("packs");
        if (Files.isDirectory(packs)) {
            try (Stream<Path> dirs = Files.list(packs)) {
                for (Path dir : dirs.filter(Files::isDirectory).sorted().toList()) {
                    sceneFiles.addAll(list(files.layout.getServerPackSceneDir(server, dir.getFileName().toString()), ".json"));
                }
            } catch (IOException e) {
                LOGGER.warn("Cannot list the server's packs in {}", packs, e);
            }
        }
        List<WorkspaceResults.SyncFileRef> refs = new ArrayList<>();
        for (Path file : sceneFiles) {
            // Each file is decoded so that its id and pack come from its content; unreadable or
            // id-less files are left out.
            DslScene scene = read(file);
            if (scene != null && scene.id != null) refs.add(new WorkspaceResults.SyncFileRef(scene.id, scene.pack, file));
        }
        return refs;
    }

    @Override
    public Path findLocalSceneFile(String sceneId) {
        return findLocalSceneFile(sceneId, null);
    }

    @Override
    public Path findLocalSceneFile(String sceneId, @Nullable String pack) {
        // Gives where the file would be, whether or not it exists; the result may be null.
        return files.layout.resolveLocalScenePath(sceneId, pack);
    }

    @Override
    public WorkspaceResults.LocalSaveResult saveSceneToLocalDetailed(DslScene scene) {
        // Sanitizing works in place, so the caller's scene also loses its null segments and steps
        // and gains anchors.
        sanitizeScene(scene);
        Path target = files.layout.resolveLocalScenePath(scene);
        if (target == null) {
            // The failure carries no path, a translation key and the id as its argument.
            return WorkspaceResults.LocalSaveResult.failure(null, "Invalid scene id: " + scene.id,
                    "ponderer.ui.save_error.invalid_id", String.valueOf(scene.id));
        }
        return write(target, serializeLocalScene(scene));
    }

    /**
     * Saves an edit. Unless overwrite is set, an existing file is merged with the edit, so
     * changes made to it meanwhile are kept; edits that clash are refused.
     */
    @Override
    public EditedScene saveEdit(DslScene original, DslScene edited, Path contextFile, boolean overwrite) {
        sanitizeScene(edited);
        // A given contextFile is used as it is; only without one is the path derived from the
        // edited id and pack.
        Path target = contextFile != null ? contextFile : files.layout.resolveLocalScenePath(edited);
        if (target == null) {
            return new EditedScene(WorkspaceResults.LocalSaveResult.failure(null, "Invalid scene id: " + edited.id,
                    "ponderer.ui.save_error.invalid_id", String.valueOf(edited.id)), edited);
        }
        // A plain write is done when overwrite is asked for, when there is no original to compare
        // against, or when no file exists to merge with.
        if (overwrite || original == null || !Files.isRegularFile(target)) {
            return new EditedScene(write(target, serializeLocalScene(edited)), edited);
        }
        try {
            // The merge gets the original, the edit, the file's current text and sanitizeScene as
            // a callback, and yields both the JSON to write and the merged scene handed back.
            SceneJsonMerge.Document merged = SceneJsonMerge.prepare(original, edited,
                    Files.readString(target, StandardCharsets.UTF_8), this::sanitizeScene);
            return new EditedScene(write(target, merged.json()), merged.scene());
        } catch (IllegalArgumentException conflict) {
            return new EditedScene(WorkspaceResults.LocalSaveResult.failure(target,
                    "The scene file changed meanwhile at " + conflict.getMessage(),
                    "ponderer.ui.save_error.conflict", conflict.getMessage()), edited);
        } catch (IOException | RuntimeException e) {
            // Read errors and other failures hand back the unmerged edit with no translation key.
            return new EditedScene(WorkspaceResults.LocalSaveResult.failure(target, String.valueOf(e.getMessage()),
                    null), edited);
        }
    }

    /**
     * Shared by both save paths: it creates missing parent folders and reports failure instead of
     * throwing.
     */
    private WorkspaceResults.LocalSaveResult write(Path target, String json) {
        try {
            Files.createDirectories(target.getParent());
            Files.writeString(target, json, StandardCharsets.UTF_8);
            return WorkspaceResults.LocalSaveResult.success(target);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot save scene to {}", target, e);
            return WorkspaceResults.LocalSaveResult.failure(target, String.valueOf(e.getMessage()), null);
        }
    }

    @Override
    public boolean saveSceneToLocal(DslScene scene) {
        return saveSceneToLocalDetailed(scene).isSuccess();
    }

    @Override
    public String serializeLocalScene(DslScene scene) {
        return SceneCodec.pretty(scene);
    }

    @Override
    public boolean deleteSceneLocal(String scenePath) {
        // The argument is taken as an id in the local scene folder, never as a "pack/id" key.
        return delete(scenePath, null);
    }

    /** A key is "pack/id" for a pack's scene, else the plain id. */
    @Override
    public boolean deleteSceneByKey(String sceneKey) {
        if (sceneKey == null) return false;
        int slash = sceneKey.indexOf('/');
        int colon = sceneKey.indexOf(':');
        // A slash separates the pack only when it is not the first character and comes before any
        // colon: "demo/intro" deletes intro from pack demo, while "ponderer:dir/intro" (colon at
        // 8, slash at 12) is a whole namespaced id.
        if (slash > 0 && (colon < 0 || slash < colon)) {
            return delete(sceneKey.substring(slash + 1), sceneKey.substring(0, slash));
        }
        return delete(sceneKey, null);
    }

    private boolean delete(String id, @Nullable String pack) {
        Path file = findLocalSceneFile(id, pack);
        try {
            // False when no path resolves or no file was there to delete.
            if (file == null || !Files.deleteIfExists(file)) return false;
        } catch (IOException e) {
            LOGGER.warn("Cannot delete scene {}", file, e);
            return false;
        }
        // The callback runs only after a real deletion, with the id as passed, without the pack.
        files.sceneDeleted.accept(id, file);
        return true;
    }

    /** Local scenes, then those of each loaded pack (which take the pack's name). */
    @Override
    public List<DslScene> loadScenes() {
        List<DslScene> scenes = new ArrayList<>();
        // Local scenes come first, then each pack in sorted folder-name order.
        addScenes(scenes, files.layout.getSceneDir(), null);
        Path packs = files.layout.getPacksRoot();
        if (Files.isDirectory(packs)) {
            try (Stream<Path> dirs = Files.list(packs)) {
                for (Path dir : dirs.filter(Files::isDirectory).sorted().toList()) {
                    String pack = dir.getFileName().toString();
                    addScenes(scenes, files.layout.getPackSceneDir(pack), pack);
                }
            } catch (IOException e) {
                // A failed listing still returns the local scenes.
                LOGGER.warn("Cannot list packs in {}", packs, e);
            }
        }
        return scenes;
    }

    private void addScenes(List<DslScene> scenes, Path dir, @Nullable String pack) {
        for (Path file : list(dir, ".json")) {
            DslScene scene = read(file);
            if (scene == null || scene.id == null) continue;
            // The folder names the pack only when the file gives none, so a pack written in the
            // file wins.
            if (pack != null && !hasPack(scene.pack)) scene.pack = pack;
            sanitizeScene(scene);
            // Set after sanitizing, to the path of the file the scene was read from.
            scene.sourceFile = file.toString();
            scenes.add(scene);
        }
    }

    /** Blank pack becomes none, null segments and steps go, and every step gets its anchor id. */
    @Override
    public void sanitizeScene(DslScene scene) {
        if (scene == null) return;
        if (!hasPack(scene.pack)) scene.pack = null;
        if (scene.scenes != null) {
            // Null segments go before the loop so it never dereferences one.
            scene.scenes.removeIf(Objects::isNull);
            for (DslScene.SceneSegment segment : scene.scenes) {
                if (segment.steps != null) segment.steps.removeIf(Objects::isNull);
            }
        }
        // Anchors are assigned only once the null entries are gone.
        SceneCodec.withAnchors(scene);
    }

    /**
     * Walks subfolders too, returns paths sorted and unmodifiable, and gives an empty list for a
     * null or absent folder or a listing failure; the structure repository uses it as well.
     */
    static List<Path> list(Path dir, String suffix) {
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).filter(p -> p.getFileName().toString().endsWith(suffix))
                    .sorted().toList();
        } catch (IOException e) {
            LOGGER.warn("Cannot list {}", dir, e);
            return List.of();
        }
    }

    /**
     * Returns null instead of throwing for a file that cannot be opened or decoded.
     */
    private static @Nullable DslScene read(Path file) {
        try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return SceneCodec.decode(reader);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot read scene {}", file, e);
            return null;
        }
    }
}
