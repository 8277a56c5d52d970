/*
 * Builds scene packs from the local workspace and loads them back. Exporting copies the chosen
 * scene files and every structure they reference into a pack folder, then writes the two metadata
 * files. Loading reads a pack folder or zip into memory, validates all scenes, hashes the content
 * and copies it into the workspace's per-pack folders, recording the pack in the shared
 * PackRegistry with that hash so an unchanged pack is skipped next time. A read-only copy of what
 * each pack last installed lets the installer tell user edits apart from pack updates, and
 * autoLoadPonderPacks ties scanning and loading together.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.StructureReferences;
import com.cytadex.ponderer.util.SafePaths;
import com.cytadex.ponderer.workspace.api.PackRegistry;
import com.cytadex.ponderer.workspace.api.PackService;
import com.cytadex.ponderer.workspace.api.PonderPackInfo;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.slf4j.Logger;

/**
 * Scene packs as resource packs (a folder or a zip in resourcepacks/): pack.mcmeta, a
 * ponderer_pack.json with the pack's name, version, author, description and packPrefix, scenes in
 * data/ponderer/scripts and structures in data/ponderer/structures. Loading a pack copies its files
 * into the workspace's pack folder and registers it.
 */
public final class LocalPackService implements PackService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing keeps the written pack files readable, and disabling HTML escaping leaves
     * characters such as < and = as typed in names and descriptions.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    static final String INFO_FILE = "ponderer_pack.json";
    /**
     * These folders are relative to a pack root and are used both when writing and when reading
     * packs, so changing them stops packs written with the old paths from loading.
     */
    static final String SCENES = "data/ponderer/scripts";
    static final String STRUCTURES = "data/ponderer/structures";

    /**
     * Shared workspace state: the game folder, the folder layout and the pack registry, all
     * reached through this one object.
     */
    private final WorkspaceFiles files;

    LocalPackService(WorkspaceFiles files) {
        this.files = files;
    }

    private Path resourcePacksDir() {
        return files.gameDir.resolve("resourcepacks");
    }

    @Override
    public WorkspaceResults.PackExportResult packScenesAndStructuresDetailed(String packName, String packVersion,
            String packAuthor) {
        // A null selection means every local scene.
        return packSelectedScenesAndStructuresDetailed(packName, packVersion, packAuthor, null);
    }

    @Override
    public boolean packScenesAndStructures(String packName, String packVersion, String packAuthor) {
        return packScenesAndStructuresDetailed(packName, packVersion, packAuthor).success();
    }

    /**
     * Writes resourcepacks/NAME with the local scenes (all of them, or those whose path below the
     * scene folder is selected) and the local structures they use.
     */
    @Override
    public WorkspaceResults.PackExportResult packSelectedScenesAndStructuresDetailed(String packName,
            String packVersion, String packAuthor, @Nullable Set<String> selectedScenePaths) {
        // resolveFileName rejects blanks, separators and dot names, so the pack always lands as a
        // direct child of resourcepacks/.
        Path target = SafePaths.resolveFileName(resourcePacksDir(), packName);
        if (target == null) {
            return new WorkspaceResults.PackExportResult(false, null, 0, 0, "Invalid pack name: " + packName);
        }
        Path sceneDir = files.layout.getSceneDir();
        List<Path> scenes = new ArrayList<>();
        for (Path file : LocalSceneRepository.list(sceneDir, ".json")) {
            // Paths are compared with forward slashes, so a selection entry like "demo/intro.json"
            // matches on Windows too.
            String relative = sceneDir.relativize(file).toString().replace('\\', '/');
            if (selectedScenePaths == null || selectedScenePaths.contains(relative)) scenes.add(file);
        }
        // An empty selection, or one matching no file, fails before anything in the target is
        // deleted or written.
        if (scenes.isEmpty()) {
            return new WorkspaceResults.PackExportResult(false, target, 0, 0, "No scenes to pack");
        }
        try {
            // The two content folders are cleared first so scenes dropped since the last export do
            // not linger; the metadata files are simply overwritten below.
            deleteTree(target.resolve(SCENES));
            deleteTree(target.resolve(STRUCTURES));
            // A LinkedHashSet collapses structures named by several scenes into one entry while
            // keeping the order they were first seen.
            Set<String> structures = new LinkedHashSet<>();
            for (Path file : scenes) {
                Path out = target.resolve(SCENES).resolve(sceneDir.relativize(file).toString());
                Files.createDirectories(out.getParent());
                Files.copy(file, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                // The scene is decoded only to collect its structure references; a runtime error
                // from decoding lands in the catch below and fails the export.
                collectStructureReferences(SceneCodec.decode(Files.readString(file, StandardCharsets.UTF_8)),
                        structures);
            }
            int structureCount = 0;
            Path structureDir = files.layout.getStructureDir();
            for (String reference : structures) {
                Path source = files.layout.getStructurePath(reference);
                // References that resolve to no path or to no existing file are skipped and not
                // counted in structureCount.
                if (source == null || !Files.isRegularFile(source)) continue;
                // The structure keeps its path relative to the structure folder, so namespaced
                // subfolders carry over into the pack.
                Path out = target.resolve(STRUCTURES).resolve(structureDir.relativize(source).toString());
                Files.createDirectories(out.getParent());
                Files.copy(source, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                structureCount++;
            }
            JsonObject meta = new JsonObject();
            JsonObject pack = new JsonObject();
            pack.addProperty("pack_format", 34);
            pack.addProperty("description", packName + " " + packVersion);
            meta.add("pack", pack);
            Files.writeString(target.resolve("pack.mcmeta"), GSON.toJson(meta), StandardCharsets.UTF_8);
            // Only name, version and author are set; description and packPrefix stay null, which
            // Gson omits by default, and the transient sourcePath is never written.
            PonderPackInfo info = new PonderPackInfo();
            info.name = packName;
            info.version = packVersion;
            info.author = packAuthor;
            Files.writeString(target.resolve(INFO_FILE), GSON.toJson(info), StandardCharsets.UTF_8);
            return new WorkspaceResults.PackExportResult(true, target, scenes.size(), structureCount, null);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot write pack {}", target, e);
            return new WorkspaceResults.PackExportResult(false, target, 0, 0, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public boolean packSelectedScenesAndStructures(String packName, String packVersion, String packAuthor,
            Set<String> selectedScenePaths) {
        return packSelectedScenesAndStructuresDetailed(packName, packVersion, packAuthor, selectedScenePaths)
                .success();
    }

    /** The scene packs in resourcepacks/; resource packs without a readable pack file are skipped. */
    @Override
    public List<PonderPackInfo> scanAvailableSourcePacks() {
        List<PonderPackInfo> packs = new ArrayList<>();
        Path dir = resourcePacksDir();
        // A missing resourcepacks folder yields an empty list rather than an error.
        if (!Files.isDirectory(dir)) return packs;
        try (Stream<Path> entries = Files.list(dir)) {
            // Sorting by path gives a stable order, which autoLoadPonderPacks inherits for its
            // loads.
            for (Path entry : entries.sorted().toList()) {
                // Only folders and .zip files are candidates; any other file is passed over.
                if (!Files.isDirectory(entry) && !entry.getFileName().toString().endsWith(".zip")) continue;
                // A zip is opened as a file system and closed again by try-with-resources;
                // readInfo runs inside it, and the info keeps the outer entry as sourcePath so it
                // can be reopened later.
                try (PackRoot root = PackRoot.open(entry)) {
                    if (Files.isRegularFile(root.path.resolve(INFO_FILE))) packs.add(readInfo(root.path, entry));
                } catch (IOException e) {
                    LOGGER.warn("Skipping resource pack {}: {}", entry, e.getMessage());
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Cannot list {}", dir, e);
        }
        return packs;
    }

    /** Loads the pack; a failure comes back as an unsuccessful result with its message. */
    @Override
    public WorkspaceResults.PackImportResult importPackFromResourcePack(Path sourcePackPath) {
        try {
            // The flag false keeps workspace files the pack no longer ships; update is null when
            // the pack was unchanged.
            return new WorkspaceResults.PackImportResult(true, loadPonderPackFromResourcePack(sourcePackPath, false),
                    null);
        } catch (IOException e) {
            return new WorkspaceResults.PackImportResult(false, null, e.getMessage());
        }
    }

    @Override
    public void collectStructureReferences(@Nullable DslScene scene, Set<String> out) {
        if (scene != null) StructureReferences.collect(scene, out);
    }

    /**
     * Copies the pack's scenes and structures into its workspace folder and registers it. Gives
     * null when the same pack file is already loaded; conflictCount counts files of the workspace
     * copy that the user changed since the pack installed them, which are kept (a read-only copy
     * of what the pack installed tells them). With uninstallOrphans, files the pack no longer has
     * are removed.
     */
    @Override
    public WorkspaceResults.PackUpdateInfo loadPonderPackFromResourcePack(Path resourcePackPath,
            boolean uninstallOrphans) throws IOException {
        // All pack files are read into memory while the pack is open, so the zip can be closed
        // before the install and the registry update.
        try (PackRoot root = PackRoot.open(resourcePackPath)) {
            PonderPackInfo info = readInfo(root.path, resourcePackPath);
            // Keys are paths relative to the content folder with forward slashes, such as
            // "demo/intro.json"; TreeMap keeps them sorted, which makes the hash independent of
            // walk order.
            Map<String, byte[]> scenes = read(root.path.resolve(SCENES), ".json");
            Map<String, byte[]> structures = read(root.path.resolve(STRUCTURES), ".nbt");
            // Every scene is validated before anything is written, so one bad scene rejects the
            // whole pack without touching the workspace.
            for (Map.Entry<String, byte[]> scene : scenes.entrySet()) {
                DslScene decoded;
                try {
                    decoded = SceneCodec.decode(new String(scene.getValue(), StandardCharsets.UTF_8));
                } catch (JsonParseException e) {
                    throw new IOException("Invalid scene " + scene.getKey() + ": " + e.getMessage(), e);
                }
                if (decoded == null || decoded.id == null || decoded.id.isBlank()) {
                    throw new IOException("Invalid scene " + scene.getKey() + ": no id");
                }
            }
            Path sceneDir = files.layout.getPackSceneDir(info.name);
            Path structureDir = files.layout.getPackStructureDir(info.name);
            // A null folder from the layout is reported as an invalid pack name, like any other
            // bad pack.
            if (sceneDir == null || structureDir == null) throw new IOException("Invalid pack name: " + info.name);
            String hash = hash(scenes, structures);
            PackRegistry registry = files.registry;
            PackRegistry.PackEntry old = registry.getPack(info.name);
            // An identical hash skips the load only while the installed scene folder still exists,
            // so deleting that folder forces a reinstall.
            if (old != null && hash.equals(old.fileHash) && Files.isDirectory(sceneDir)) return null;
            // Scenes and structures are installed separately, each against its own read-only copy
            // folder, and their conflict counts are summed.
            int conflicts = install(sceneDir, files.layout.getReadonlyCachePackSceneDir(info.name), scenes,
                    uninstallOrphans) + install(structureDir, files.layout.getReadonlyCachePackStructureDir(info.name),
                    structures, uninstallOrphans);
            // The registry is updated and saved only after both installs succeed; an exception
            // earlier leaves the previous entry as it was.
            registry.addOrUpdatePack(info.name, info, hash);
            registry.save();
            return new WorkspaceResults.PackUpdateInfo(info.name, old == null ? null : old.version, info.version,
                    conflicts);
        }
    }

    /** Loads every scene pack in resourcepacks/; registered packs no longer there are orphaned. */
    @Override
    public WorkspaceResults.AutoLoadResult autoLoadPonderPacks() {
        List<WorkspaceResults.PackUpdateInfo> updates = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        Set<String> available = new LinkedHashSet<>();
        // Every found pack is loaded with orphan removal on, so its workspace folder ends up
        // mirroring the pack.
        for (PonderPackInfo info : scanAvailableSourcePacks()) {
            available.add(info.name);
            try {
                WorkspaceResults.PackUpdateInfo update = loadPonderPackFromResourcePack(info.sourcePath, true);
                if (update != null) updates.add(update);
            } catch (IOException e) {
                LOGGER.warn("Cannot load scene pack {}: {}", info.sourcePath, e.getMessage());
                failures.add(info.sourcePath.getFileName() + ": " + e.getMessage());
            }
        }
        List<String> orphaned = new ArrayList<>();
        // Orphans are only reported here, nothing is deleted; a pack that is present but failed to
        // load is not orphaned, because its name came from the scan.
        for (String name : files.registry.getAllPacks().keySet()) {
            if (!available.contains(name)) orphaned.add(name);
        }
        return new WorkspaceResults.AutoLoadResult(updates, orphaned, failures);
    }

    /** Removes and unregisters every registered pack none of whose scenes was just loaded. */
    @Override
    public void removeOrphanedPacks(List<String> newlyLoadedScenePaths) {
        PackRegistry registry = files.registry;
        for (String name : registry.getAllPacks().keySet()) {
            Path sceneDir = files.layout.getPackSceneDir(name);
            // A pack counts as loaded when any given path, made absolute and normalized, lies
            // inside its scene folder; with scene folder /w/demo, the path /w/demo/x/a.json keeps
            // the pack.
            boolean loaded = sceneDir != null && newlyLoadedScenePaths.stream()
                    .anyMatch(path -> Path.of(path).toAbsolutePath().normalize()
                            .startsWith(sceneDir.toAbsolutePath().normalize()));
            if (loaded) continue;
            Path packDir = files.layout.getPackDir(name);
            try {
                if (packDir != null) deleteTree(packDir);
            } catch (IOException e) {
                LOGGER.warn("Cannot remove pack {}", packDir, e);
                // When deletion fails the pack stays registered, so a later call can try again.
                continue;
            }
            registry.removePack(name);
        }
        // The registry is saved once, after all removals.
        registry.save();
    }

    private static PonderPackInfo readInfo(Path root, Path source) throws IOException {
        Path file = root.resolve(INFO_FILE);
        // A missing info file is what marks a resource pack as not being a scene pack.
        if (!Files.isRegularFile(file)) throw new IOException("Not a scene pack (no " + INFO_FILE + "): " + source);
        PonderPackInfo info;
        try {
            info = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), PonderPackInfo.class);
        } catch (JsonParseException e) {
            // Parse errors are turned into IOException so callers handle every bad pack the same
            // way.
            throw new IOException("Invalid " + INFO_FILE + " in " + source + ": " + e.getMessage(), e);
        }
        // Gson gives null for an empty file, so both a missing object and a blank name are
        // rejected; the name keys the registry and the workspace folders.
        if (info == null || info.name == null || info.name.isBlank()) {
            throw new IOException("Scene pack without a name: " + source);
        }
        // sourcePath is set by hand because it is transient and never comes from the JSON.
        info.sourcePath = source;
        return info;
    }

    private static Map<String, byte[]> read(Path dir, String suffix) throws IOException {
        Map<String, byte[]> out = new TreeMap<>();
        // A pack without this folder contributes no files.
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                // Files with any other extension are ignored, so they neither install nor affect
                // the hash.
                if (!file.getFileName().toString().endsWith(suffix)) continue;
                String relative = dir.relativize(file).toString().replace('\\', '/');
                out.put(relative, Files.readAllBytes(file));
            }
        }
        return out;
    }

    private static int install(Path dir, Path installedDir, Map<String, byte[]> content, boolean removeOthers)
            throws IOException {
        int conflicts = 0;
        for (Map.Entry<String, byte[]> entry : content.entrySet()) {
            Path target = dir.resolve(entry.getKey()).normalize();
            // A key that normalizes to a place outside dir stops the install with an IOException.
            if (!target.startsWith(dir)) throw new IOException("Pack file outside the pack: " + entry.getKey());
            // installedDir holds the bytes this pack last installed; reading the old copy before
            // overwriting it lets the check below compare the user's file with what the pack put
            // there.
            Path installed = installedDir.resolve(entry.getKey());
            byte[] was = Files.isRegularFile(installed) ? Files.readAllBytes(installed) : null;
            Files.createDirectories(installed.getParent());
            Files.write(installed, entry.getValue());
            // A workspace file equal to the new content is left alone; one that differs from the
            // last installed copy was edited by the user, so it is kept and counted; otherwise it
            // is overwritten. With was=A, current=B, new=C a conflict is counted; with was=A,
            // current=A, new=C, C is written; with no earlier copy, C is written.
            if (Files.isRegularFile(target)) {
                byte[] current = Files.readAllBytes(target);
                if (java.util.Arrays.equals(current, entry.getValue())) continue;
                if (was != null && !java.util.Arrays.equals(current, was)) {
                    conflicts++;
                    continue;
                }
            }
            Files.createDirectories(target.getParent());
            Files.write(target, entry.getValue());
        }
        // With removeOthers, every file under dir whose relative path the pack lacks is deleted,
        // edited or not; empty folders stay.
        if (removeOthers && Files.isDirectory(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path file : walk.filter(Files::isRegularFile).toList()) {
                    if (!content.containsKey(dir.relativize(file).toString().replace('\\', '/'))) Files.delete(file);
                }
            }
        }
        return conflicts;
    }

    private static String hash(Map<String, byte[]> scenes, Map<String, byte[]> structures) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Each file feeds its path, a zero byte and its content, and a one byte closes each of
            // the two maps, so renaming a file or moving it between scenes and structures changes
            // the hash.
            for (Map<String, byte[]> part : List.of(scenes, structures)) {
                for (Map.Entry<String, byte[]> entry : part.entrySet()) {
                    digest.update(entry.getKey().getBytes(StandardCharsets.UTF_8));
                    digest.update((byte) 0);
                    digest.update(entry.getValue());
                }
                digest.update((byte) 1);
            }
            // The digest comes back as lowercase hex, 64 characters for SHA-256.
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }

    /** The root of a pack folder, or of an opened zip. */
    private record PackRoot(Path path, @Nullable FileSystem zip) implements AutoCloseable {
        static PackRoot open(Path pack) throws IOException {
            // A folder is used in place; anything else must be a regular file, opened as a file
            // system whose root is the pack root.
            if (Files.isDirectory(pack)) return new PackRoot(pack, null);
            if (!Files.isRegularFile(pack)) throw new IOException("No resource pack at " + pack);
            FileSystem zip = FileSystems.newFileSystem(pack);
            return new PackRoot(zip.getPath("/"), zip);
        }

        @Override
        public void close() throws IOException {
            // Only a zip needs closing; a folder root holds nothing to release.
            if (zip != null) zip.close();
        }
    }
}
