/*
 * Declares the path layout of the workspace in three families: local scene and structure
 * directories, per-pack directories in both the editable packs root and the read-only cache root,
 * and server-side directories that need a MinecraftServer. The resolve methods build a final path
 * from a name or ResourceLocation, and most of them also take a source pack that may be null.
 */
package com.cytadex.ponderer.workspace.api;

import com.cytadex.ponderer.scene.DslScene;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public interface WorkspaceLayoutView {
    Path getSceneDir();

    Path getStructureDir();

    Path getReadonlyCacheRoot();

    Path getPacksRoot();

    /**
     * The read-only cache keeps its own per-pack directory, apart from the pack directory returned
     * by getPackDir.
     */
    Path getReadonlyCachePackDir(String packName);

    Path getReadonlyCachePackSceneDir(String packName);

    Path getReadonlyCachePackStructureDir(String packName);

    Path getPackDir(String packName);

    Path getPackSceneDir(String packName);

    Path getPackStructureDir(String packName);

    Path getServerPackSceneDir(MinecraftServer server, String packName);

    Path getServerPackStructureDir(MinecraftServer server, String packName);

    Path getStructurePath(String name);

    /**
     * Overload that finds a structure path from a ResourceLocation instead of a plain name.
     */
    Path getStructurePath(ResourceLocation path);

    Path resolveStructurePath(String path, @Nullable String sourcePack);

    Path getServerSceneDir(MinecraftServer server);

    Path getServerStructureDir(MinecraftServer server);

    /**
     * The server resolvers join a ResourceLocation under the given server's directories, scoped by
     * source pack when one is given.
     */
    Path resolveServerScenePath(MinecraftServer server, ResourceLocation sub, @Nullable String sourcePack);

    Path resolveServerStructurePath(MinecraftServer server, ResourceLocation sub, @Nullable String sourcePack);

    Path resolveLocalSyncStructurePath(ResourceLocation sub, @Nullable String sourcePack);

    /**
     * Works the local path out from the scene object itself instead of from an id and pack pair.
     */
    Path resolveLocalScenePath(DslScene scene);
}
