/*
 * Declares structure file access on the server and for built-in structures. Saving takes raw bytes
 * together with an optional source pack, and each server file is described by a SyncFileRef built
 * from its path relative to a root.
 */
package com.cytadex.ponderer.workspace.api;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public interface StructureRepository {
    boolean saveStructureToServer(MinecraftServer server, String name, @Nullable String sourcePack, byte[] data);

    List<WorkspaceResults.SyncFileRef> collectServerStructureRefs(MinecraftServer server);

    /**
     * Builds one reference from a structure file, the root it sits under, its name and an optional
     * pack.
     */
    WorkspaceResults.SyncFileRef toServerStructureRef(Path nbt, Path root, String name, @Nullable String sourcePack);

    void extractDefaultsIfNeeded();

    boolean ensureBuiltinStructure(String name);

    InputStream openBuiltinStructure(String name);

    boolean isBuiltinStructureName(String name);
}
