/*
 * Maps scene and structure ids and pack names to paths under config/ponderer locally and under
 * WORLD/ponderer on a server, with scripts and structures folders in each place and in each pack.
 * Ids go through parseId, which puts bare names in the ponderer namespace, then with a folder and
 * suffix through SafePaths.resolveNamespacedPath; pack names go through SafePaths.resolveFileName.
 * A null from either step is passed along by child and under rather than failing, so callers check
 * the final path only once.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.util.SafePaths;
import com.cytadex.ponderer.workspace.api.WorkspaceLayoutView;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Where the workspace keeps its files: config/ponderer/{scripts,structures} for local scenes and
 * structures, config/ponderer/packs/NAME/{scripts,structures} for loaded packs,
 * config/ponderer/readonly for read-only copies, and WORLD/ponderer/... on a server.
 */
public final class WorkspaceLayout implements WorkspaceLayoutView {
    static final String NAMESPACE = "ponderer";

    /**
     * config/ponderer, the parent of every local path here.
     */
    private final Path root;

    WorkspaceLayout(WorkspaceFiles files) {
        this.root = files.configDir.resolve(NAMESPACE);
    }

    /** A scene or structure id; a bare name belongs to the ponderer namespace. Null if invalid. */
    static @Nullable ResourceLocation parseId(@Nullable String id) {
        if (id == null || id.isBlank()) return null;
        String trimmed = id.trim();
        // Blank gives null; "intro" becomes "ponderer:intro", " demo:intro " is trimmed to
        // "demo:intro" and kept, and text that is no valid ResourceLocation gives null.
        return ResourceLocation.tryParse(trimmed.contains(":") ? trimmed : NAMESPACE + ":" + trimmed);
    }

    private static boolean hasPack(@Nullable String pack) {
        return pack != null && !pack.isBlank();
    }

    private static @Nullable Path under(@Nullable Path dir, @Nullable ResourceLocation id, String suffix) {
        // A null folder, as from a pack name that was refused, gives null without calling
        // SafePaths.
        return dir == null ? null : SafePaths.resolveNamespacedPath(dir, id, NAMESPACE, suffix);
    }

    private static @Nullable Path packDir(Path packsRoot, String packName) {
        return SafePaths.resolveFileName(packsRoot, packName);
    }

    private static @Nullable Path child(@Nullable Path dir, String name) {
        // Passes null through so that chains such as child(packDir(...)) need no checks of their
        // own.
        return dir == null ? null : dir.resolve(name);
    }

    @Override
    public Path getSceneDir() {
        return root.resolve("scripts");
    }

    @Override
    public Path getStructureDir() {
        return root.resolve("structures");
    }

    @Override
    public Path getReadonlyCacheRoot() {
        return root.resolve("readonly");
    }

    @Override
    public Path getPacksRoot() {
        return root.resolve("packs");
    }

    @Override
    public Path getReadonlyCachePackDir(String packName) {
        return packDir(getReadonlyCacheRoot(), packName);
    }

    @Override
    public Path getReadonlyCachePackSceneDir(String packName) {
        return child(getReadonlyCachePackDir(packName), "scripts");
    }

    @Override
    public Path getReadonlyCachePackStructureDir(String packName) {
        return child(getReadonlyCachePackDir(packName), "structures");
    }

    @Override
    public Path getPackDir(String packName) {
        return packDir(getPacksRoot(), packName);
    }

    @Override
    public Path getPackSceneDir(String packName) {
        return child(getPackDir(packName), "scripts");
    }

    @Override
    public Path getPackStructureDir(String packName) {
        return child(getPackDir(packName), "structures");
    }

    private static Path serverRoot(MinecraftServer server) {
        // WORLD/ponderer, the world's counterpart to the local root.
        return server.getWorldPath(LevelResource.ROOT).resolve(NAMESPACE);
    }

    @Override
    public Path getServerPackSceneDir(MinecraftServer server, String packName) {
        // Pack demo's server scenes live in WORLD/ponderer/packs/demo/scripts.
        return child(packDir(serverRoot(server).resolve("packs"), packName), "scripts");
    }

    @Override
    public Path getServerPackStructureDir(MinecraftServer server, String packName) {
        return child(packDir(serverRoot(server).resolve("packs"), packName), "structures");
    }

    @Override
    public Path getStructurePath(String name) {
        return getStructurePath(parseId(name));
    }

    @Override
    public Path getStructurePath(ResourceLocation path) {
        return under(getStructureDir(), path, ".nbt");
    }

    /** A pack's own copy when it has one, else the local structure. */
    @Override
    public Path resolveStructurePath(String path, @Nullable String sourcePack) {
        ResourceLocation id = parseId(path);
        // The pack's copy is preferred only when its file exists; otherwise the local path is
        // returned even if no file is there.
        if (hasPack(sourcePack)) {
            Path packed = under(getPackStructureDir(sourcePack), id, ".nbt");
            if (packed != null && java.nio.file.Files.exists(packed)) return packed;
        }
        return getStructurePath(id);
    }

    @Override
    public Path getServerSceneDir(MinecraftServer server) {
        return serverRoot(server).resolve("scripts");
    }

    @Override
    public Path getServerStructureDir(MinecraftServer server) {
        return serverRoot(server).resolve("structures");
    }

    @Override
    public Path resolveServerScenePath(MinecraftServer server, ResourceLocation sub, @Nullable String sourcePack) {
        // A null or blank pack picks the world's own scene folder instead of a pack's.
        return under(hasPack(sourcePack) ? getServerPackSceneDir(server, sourcePack) : getServerSceneDir(server),
                sub, ".json");
    }

    @Override
    public Path resolveServerStructurePath(MinecraftServer server, ResourceLocation sub, @Nullable String sourcePack) {
        return under(hasPack(sourcePack) ? getServerPackStructureDir(server, sourcePack)
                : getServerStructureDir(server), sub, ".nbt");
    }

    @Override
    public Path resolveLocalSyncStructurePath(ResourceLocation sub, @Nullable String sourcePack) {
        // The local counterpart of resolveServerStructurePath, with the same pack rule.
        return under(hasPack(sourcePack) ? getPackStructureDir(sourcePack) : getStructureDir(), sub, ".nbt");
    }

    /** Local scenes by id; a pack's scenes in the pack's scene folder. */
    @Override
    public Path resolveLocalScenePath(DslScene scene) {
        if (scene == null) return null;
        return resolveLocalScenePath(scene.id, scene.pack);
    }

    @Nullable
    Path resolveLocalScenePath(String id, @Nullable String pack) {
        // Id "intro" with pack "demo" resolves inside packs/demo/scripts, and without a pack
        // inside scripts, each time with a .json suffix.
        return under(hasPack(pack) ? getPackSceneDir(pack) : getSceneDir(), parseId(id), ".json");
    }
}
