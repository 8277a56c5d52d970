/*
 * Stores structure .nbt files. Raw bytes from the server are written into the world's structure
 * folder or a pack's, the world's own structure files are listed as sync refs, and structures
 * bundled on the classpath are copied into the local structure folder one at a time on request.
 * Paths come from the layout in the shared WorkspaceFiles, and a bundled structure is opened only
 * after isBuiltinStructureName has accepted its name.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.workspace.api.StructureRepository;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/** Structure files (.nbt) in the world, and the structures bundled with the mod. */
public final class LocalStructureRepository implements StructureRepository {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Classpath prefix: the name "x" maps to /data/ponderer/default_structures/x.nbt.
     */
    private static final String BUILTIN_ROOT = "/data/ponderer/default_structures/";

    private final WorkspaceFiles files;

    LocalStructureRepository(WorkspaceFiles files) {
        this.files = files;
    }

    @Override
    public boolean saveStructureToServer(MinecraftServer server, String name, @Nullable String sourcePack, byte[] data) {
        // A name with no namespace is read as ponderer:name; a non-blank sourcePack sends the file
        // into that pack's server folder.
        Path target = files.layout.resolveServerStructurePath(server, WorkspaceLayout.parseId(name), sourcePack);
        if (target == null) return false;
        try {
            Files.createDirectories(target.getParent());
            // Any file already there is overwritten with the bytes as given.
            Files.write(target, data);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Cannot save structure {} to the server", name, e);
            return false;
        }
    }

    @Override
    public List<WorkspaceResults.SyncFileRef> collectServerStructureRefs(MinecraftServer server) {
        Path root = files.layout.getServerStructureDir(server);
        List<WorkspaceResults.SyncFileRef> refs = new ArrayList<>();
        // Only the world's own structure folder is listed; each file gets an id from its relative
        // path and no pack.
        for (Path nbt : LocalSceneRepository.list(root, ".nbt")) {
            refs.add(toServerStructureRef(nbt, root, null, null));
        }
        return refs;
    }

    /** The ref of a structure file; without a name, the id is its path below root, in the ponderer namespace. */
    @Override
    public WorkspaceResults.SyncFileRef toServerStructureRef(Path nbt, Path root, @Nullable String name,
            @Nullable String sourcePack) {
        String id = name;
        if (id == null) {
            // Backslashes become slashes so ids match across platforms; root/a/b.nbt gives
            // "a/b.nbt" here.
            String relative = root.relativize(nbt).toString().replace('\\', '/');
            // The suffix is cut by length, relying on list having kept only .nbt files: "a/b.nbt"
            // becomes "a/b" and the id "ponderer:a/b".
            relative = relative.substring(0, relative.length() - ".nbt".length());
            id = WorkspaceLayout.NAMESPACE + ":" + relative;
        }
        return new WorkspaceResults.SyncFileRef(id, sourcePack, nbt);
    }

    /** Makes sure the local folders exist. */
    @Override
    public void extractDefaultsIfNeeded() {
        // Only creates the local structure and scene folders; no files are copied here, as bundled
        // structures are copied singly by ensureBuiltinStructure.
        try {
            Files.createDirectories(files.layout.getStructureDir());
            Files.createDirectories(files.layout.getSceneDir());
        } catch (IOException e) {
            LOGGER.warn("Cannot create the workspace folders", e);
        }
    }

    /** Copies a bundled structure into the local structures when it is not there yet. */
    @Override
    public boolean ensureBuiltinStructure(String name) {
        Path target = files.layout.getStructurePath(name);
        if (target == null) return false;
        // An existing file counts as success and is never replaced.
        if (Files.exists(target)) return true;
        try (InputStream in = openBuiltinStructure(name)) {
            // Null means the name is not a bundled structure.
            if (in == null) return false;
            Files.createDirectories(target.getParent());
            // Files.copy will not replace a file, so one created after the check above ends in a
            // warning and false.
            Files.copy(in, target);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Cannot extract structure {}", name, e);
            return false;
        }
    }

    @Override
    public InputStream openBuiltinStructure(String name) {
        // Names outside the bundled set give null rather than a stream; the caller closes any
        // stream returned.
        if (!isBuiltinStructureName(name)) return null;
        return LocalStructureRepository.class.getResourceAsStream(BUILTIN_ROOT + name + ".nbt");
    }

    @Override
    public boolean isBuiltinStructureName(String name) {
        // Only lowercase letters, digits, underscores, dots and hyphens pass, so no slash can
        // reach a subfolder, and the resource must also exist on the classpath.
        return name != null && name.matches("[a-z0-9_.-]+")
                && LocalStructureRepository.class.getResource(BUILTIN_ROOT + name + ".nbt") != null;
    }
}
