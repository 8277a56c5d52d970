package com.cytadex.ponderer.sync.client;

import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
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

    public static String metaKey(String category, String id, @Nullable String pack) {
        return pack == null || pack.isBlank() ? category + ":" + id : category + ":" + pack + ":" + id;
    }

    /** Lower-case hex SHA-256 of the bytes. */
    public static String sha256(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file's hash, or "" when it cannot be read. */
    public static String hashLocalFile(Path file) {
        try {
            return sha256(Files.readAllBytes(file));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Compares a remote file with the local one and the hash last synced: "none" when the remote
     * content may be written, else "local_deleted", "local_modified" or "both_modified".
     */
    public static String checkConflict(String metaKey, byte[] remoteBytes, Path localFile) {
        String synced = load().get(metaKey);
        if (!Files.exists(localFile)) {
            return synced == null ? "none" : "local_deleted";
        }
        String local = hashLocalFile(localFile);
        String remote = sha256(remoteBytes);
        if (local.equals(remote) || local.equals(synced)) {
            return "none";
        }
        return remote.equals(synced) ? "local_modified" : "both_modified";
    }

    /** "none" when the local file is gone or unchanged since the last sync, else "local_modified". */
    public static String checkDeleteConflict(String metaKey, Path localFile) {
        if (!Files.exists(localFile)) {
            return "none";
        }
        return hashLocalFile(localFile).equals(load().get(metaKey)) ? "none" : "local_modified";
    }

    public static void recordHash(String metaKey, byte[] bytes) {
        recordHashes(Map.of(metaKey, bytes));
    }

    public static void recordHashes(Map<String, byte[]> files) {
        Map<String, String> meta = load();
        files.forEach((key, bytes) -> meta.put(key, sha256(bytes)));
        save(meta);
    }

    public static void removeHashes(List<String> keys) {
        Map<String, String> meta = load();
        if (meta.keySet().removeAll(keys)) {
            save(meta);
        }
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
