/*
 * Keeps the registered packs keyed by pack name, each with its info and file hash, and persists
 * them as pretty-printed JSON in config/ponderer/ponder_packs.json. The file is read lazily, since
 * every accessor calls ensureLoaded first, and changes stay in memory until save is called. All
 * public methods are synchronized on the registry, so the map and the loaded flag change together.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.workspace.api.PackRegistry;
import com.cytadex.ponderer.workspace.api.PonderPackInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/** The loaded scene packs, kept in config/ponderer/ponder_packs.json. */
public final class PonderPackRegistry implements PackRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path file;
    /**
     * A LinkedHashMap keeps the file's entry order through a load and a save.
     */
    private final Map<String, PackEntry> packs = new LinkedHashMap<>();
    /**
     * True after a load that found the file missing, read it, or found it malformed; false after a
     * read error, so the next access tries again.
     */
    private boolean loaded;

    PonderPackRegistry(WorkspaceFiles files) {
        this.file = files.configDir.resolve(WorkspaceLayout.NAMESPACE).resolve("ponder_packs.json");
    }

    @Override
    public synchronized void load() {
        // Set up front so that a missing file counts as an empty registry.
        loaded = true;
        packs.clear();
        if (!Files.isRegularFile(file)) return;
        try {
            Map<String, PackEntry> read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, PackEntry>>() { }.getType());
            // A file holding only null leaves the registry empty.
            if (read != null) packs.putAll(read);
        } catch (IOException | JsonParseException e) {
            LOGGER.warn("Cannot read the pack registry {}", file, e);
            // A file that cannot be read now is read again before the next save; a malformed one
            // holds no entries and is written over.
            loaded = !(e instanceof IOException);
        }
    }

    private void ensureLoaded() {
        if (!loaded) load();
    }

    @Override
    public synchronized void save() {
        ensureLoaded();
        // If the file still cannot be read, nothing is written, so entries on disk are not
        // replaced by the in-memory map.
        if (!loaded) {
            LOGGER.warn("Not writing the pack registry {} because it could not be read", file);
            return;
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(packs), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Cannot write the pack registry {}", file, e);
        }
    }

    @Override
    public synchronized void addOrUpdatePack(String packName, PonderPackInfo info, String fileHash) {
        ensureLoaded();
        // Replaces any entry under the same name; nothing reaches disk until save.
        packs.put(packName, new PackEntry(info, fileHash));
    }

    @Override
    public synchronized void removePack(String packName) {
        ensureLoaded();
        packs.remove(packName);
    }

    @Override
    public synchronized PackEntry getPack(String packName) {
        ensureLoaded();
        return packs.get(packName);
    }

    @Override
    public synchronized Map<String, PackEntry> getAllPacks() {
        ensureLoaded();
        // A read-only copy, so later changes to the registry do not show through it.
        return Collections.unmodifiableMap(new LinkedHashMap<>(packs));
    }

    @Override
    public synchronized boolean hasPack(String packName) {
        ensureLoaded();
        return packs.containsKey(packName);
    }

    /** The pack's own name when it gives one, else the name it is registered under. */
    @Override
    public synchronized String getDisplayName(String packName) {
        PackEntry entry = getPack(packName);
        // getPack loads the registry if needed; a missing entry or a null or blank name falls back
        // to the key.
        return entry != null && entry.name != null && !entry.name.isBlank() ? entry.name : packName;
    }
}
