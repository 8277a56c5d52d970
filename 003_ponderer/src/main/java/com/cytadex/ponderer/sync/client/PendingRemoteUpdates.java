/*
 * Keeps remote ponder changes awaiting review in an ordered map keyed by sync key, plus
 * key-to-version entries the user chose to ignore, saved to one JSON file per singleplayer world
 * or server address. Each public method except resetConnection first calls ensureContext, which
 * drops all state and reloads the ignore file when the connection object changes. revision
 * increases whenever the pending list or context changes, so callers can compare it to notice
 * updates. A version is SyncMeta.sha256 of the bytes or "deleted", so ignoring applies to one
 * exact content state.
 */
package com.cytadex.ponderer.sync.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Remote changes held back for review; ignored versions are stored per world or server. */
public final class PendingRemoteUpdates {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Update> PENDING = new LinkedHashMap<>();

    public record Update(String category, String id, @Nullable String pack,
            @Nullable byte[] bytes, String conflict) {
        public String key() {
            return SyncMeta.metaKey(category, id, pack);
        }

        public String version() {
            return bytes == null ? "deleted" : SyncMeta.sha256(bytes);
        }

        public boolean deletion() {
            return bytes == null;
        }
    }

    private static Map<String, String> ignored = new HashMap<>();
    @Nullable
    private static Object connection;
    @Nullable
    private static Path ignoredPath;
    private static int revision;

    private PendingRemoteUpdates() {
    }

    public static void resetConnection() {
        // Leaving connection null makes the next ensureContext call reload whenever a connection
        // exists.
        connection = null;
        PENDING.clear();
        ignored = new HashMap<>();
        ignoredPath = null;
        revision++;
    }

    public static List<Update> list() {
        ensureContext();
        return List.copyOf(PENDING.values());
    }

    public static int revision() {
        ensureContext();
        return revision;
    }

    /** Suppress unchanged notifications, but let any newer remote state win again. */
    public static boolean isIgnored(Update update) {
        ensureContext();
        String version = ignored.get(update.key());
        // A key with no stored version gives null here, which never equals a version string, so it
        // is not ignored.
        if (update.version().equals(version)) {
            return true;
        }
        // A differing stored version is stale: dropping it means ignoring version A does not hide
        // a later B, nor A again after B was seen.
        if (version != null) {
            ignored.remove(update.key());
            saveIgnored();
        }
        return false;
    }

    public static void remember(Update update) {
        ensureContext();
        PENDING.put(update.key(), update);
        revision++;
    }

    public static int ignore(List<Update> updates) {
        ensureContext();
        int count = 0;
        for (Update update : updates) {
            // Reference comparison: an update object no longer pending, or replaced by a newer
            // remember call, is skipped and not counted.
            if (PENDING.get(update.key()) != update) {
                continue;
            }
            ignored.put(update.key(), update.version());
            PENDING.remove(update.key());
            count++;
        }
        // Revision and file are touched only when something was ignored.
        if (count > 0) {
            revision++;
            saveIgnored();
        }
        return count;
    }

    public static void resolved(String key) {
        ensureContext();
        if (PENDING.remove(key) != null) {
            revision++;
        }
        if (ignored.remove(key) != null) {
            saveIgnored();
        }
    }

    private static void ensureContext() {
        Minecraft mc = Minecraft.getInstance();
        Object current = mc.getConnection();
        if (connection == current) {
            return;
        }
        connection = current;
        PENDING.clear();
        ignored = new HashMap<>();
        ignoredPath = null;
        revision++;
        if (current == null) {
            return;
        }
        String source;
        // The ignore file is picked by source: the absolute world path for singleplayer, else the
        // server address; with neither, nothing is stored.
        if (mc.getSingleplayerServer() != null) {
            source = "world:" + mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize();
        } else if (mc.getCurrentServer() != null) {
            source = "server:" + mc.getCurrentServer().ip;
        } else {
            return;
        }
        // The file name is the hash of the source string, placed in .sync_ignored beside the scene
        // directory.
        ignoredPath = WorkspaceAccess.get().layout().getSceneDir().getParent()
                .resolve(".sync_ignored")
                .resolve(SyncMeta.sha256(source.getBytes(StandardCharsets.UTF_8)) + ".json");
        if (!Files.exists(ignoredPath)) {
            return;
        }
        try (var reader = Files.newBufferedReader(ignoredPath)) {
            Map<String, String> loaded = GSON.fromJson(reader, new TypeToken<Map<String, String>>() {
            }.getType());
            if (loaded != null) {
                ignored.putAll(loaded);
            }
        } catch (Exception e) {
            // A missing or unreadable file leaves the ignore map empty; read errors are only
            // logged.
            LOGGER.warn("Failed to read ignored remote updates: {}", ignoredPath, e);
        }
    }

    private static void saveIgnored() {
        // Without a source path, ignores last only until the context changes.
        if (ignoredPath == null) {
            return;
        }
        try {
            Files.createDirectories(ignoredPath.getParent());
            try (var writer = Files.newBufferedWriter(ignoredPath)) {
                GSON.toJson(ignored, writer);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to write ignored remote updates: {}", ignoredPath, e);
        }
    }
}
