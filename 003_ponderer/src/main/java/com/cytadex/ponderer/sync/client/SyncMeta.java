package com.cytadex.ponderer.sync.client;

import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The sync metadata: for each synced file the hash it had when last synced, keyed
 * "category:[pack:]id" (category "scripts" for scenes), kept in .sync_meta.json beside the
 * workspace's scripts directory.
 */
public final class SyncMeta {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private SyncMeta() {
    }

    /** A deleted local scene is no longer in sync with anything: its recorded hashes are dropped. */
    public static void recordLocalSceneDeletion(String id, Path file) {
        Map<String, String> meta = load();
        if (meta.keySet().removeIf(key -> key.startsWith("scripts:") && key.endsWith(":" + id))) {
            save(meta);
        }
    }

    public static Map<String, String> load() {
        Path file = file();
        if (!Files.isRegularFile(file)) return new LinkedHashMap<>();
        try {
            Map<String, String> meta = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, String>>() { }.getType());
            return meta == null ? new LinkedHashMap<>() : meta;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot read sync metadata {}", file, e);
            return new LinkedHashMap<>();
        }
    }

    public static void save(Map<String, String> meta) {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(meta), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Cannot write sync metadata {}", file, e);
        }
    }

    private static Path file() {
        return WorkspaceAccess.get().layout().getSceneDir().getParent().resolve(".sync_meta.json");
    }
}
