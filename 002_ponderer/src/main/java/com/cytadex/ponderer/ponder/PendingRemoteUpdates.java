/*
 * Keeps the remote scene updates awaiting a decision for the current client connection, plus a
 * per-connection list of updates the user chose to ignore. Every public method first calls
 * ensureContext. When the connection object changes, it wipes both and reloads the ignore list
 * from a JSON file named after a hash of the world path or server address. revision grows on each
 * change to the pending set or the context, so callers can compare it to tell whether a list they
 * hold is stale.
 */
package com.cytadex.ponderer.ponder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_5218;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class PendingRemoteUpdates {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by Update.key(). Insertion order is kept, so list returns updates in the order their
     * keys were first remembered, and a later update for the same key replaces the earlier one in
     * place.
     */
    private static final Map<String, Update> PENDING = new LinkedHashMap<>();
    /**
     * Maps an update key to the version the user ignored: a content hash, or "deleted" for a
     * deletion.
     */
    private static Map<String, String> ignored = new HashMap<>();
    @Nullable private static Object connection;
    @Nullable private static Path ignoredPath;
    private static int revision;

    private PendingRemoteUpdates() {}

    public static List<Update> list() {
        ensureContext();
        return List.copyOf(PENDING.values());
    }

    public static int revision() {
        ensureContext();
        return revision;
    }

    public static boolean isIgnored(Update update) {
        ensureContext();
        // A stored version that no longer matches means the content changed after it was ignored.
        // The entry is dropped and the file rewritten, so the new version is offered again.
        String ignoredVersion = ignored.get(update.key());
        if (update.version().equals(ignoredVersion)) return true;
        if (ignoredVersion != null) {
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
            // Identity check: only the exact instance still pending is ignored. An update that
            // remember has replaced since the caller took its list is skipped and not counted.
            if (PENDING.get(update.key()) != update) continue;
            ignored.put(update.key(), update.version());
            PENDING.remove(update.key());
            count++;
        }
        if (count > 0) {
            revision++;
            saveIgnored();
        }
        return count;
    }

    public static void resolved(String key) {
        ensureContext();
        if (PENDING.remove(key) != null) revision++;
        if (ignored.remove(key) != null) saveIgnored();
    }

    // Resets the state whenever the client connection changes and loads the ignore list for it
    private static void ensureContext() {
        class_310 mc = class_310.method_1551();
        Object current = mc.method_1562();
        if (connection == current) return;
        connection = current;
        PENDING.clear();
        ignored = new HashMap<>();
        ignoredPath = null;
        revision++;
        if (current == null) return;

        String source;
        // With neither source no file path is set, so the ignore list for this connection lives
        // only in memory and saveIgnored writes nothing.
        if (mc.method_1576() != null) {
            source = "world:" + mc.method_1576().method_27050(class_5218.field_24188)
                    .toAbsolutePath().normalize();
        } else if (mc.method_1558() != null) {
            source = "server:" + mc.method_1558().field_3761;
        } else {
            return;
        }
        ignoredPath = SceneStore.getSceneDir().getParent().resolve(".sync_ignored")
                .resolve(SyncMeta.sha256(source.getBytes(StandardCharsets.UTF_8)) + ".json");
        if (!Files.exists(ignoredPath)) return;
        try (var reader = Files.newBufferedReader(ignoredPath)) {
            Map<String, String> loaded = GSON.fromJson(reader,
                    new TypeToken<Map<String, String>>() {}.getType());
            // A null result, as from an empty file, leaves the list empty, and a read or parse
            // failure is only logged.
            if (loaded != null) ignored.putAll(loaded);
        } catch (Exception exception) {
            LOGGER.warn("Failed to read ignored remote updates: {}", ignoredPath, exception);
        }
    }

    private static void saveIgnored() {
        if (ignoredPath == null) return;
        try {
            Files.createDirectories(ignoredPath.getParent());
            try (var writer = Files.newBufferedWriter(ignoredPath)) {
                GSON.toJson(ignored, writer);
            }
        } catch (Exception exception) {
            LOGGER.warn("Failed to write ignored remote updates: {}", ignoredPath, exception);
        }
    }

    public record Update(String category, String id, @Nullable String pack,
                         @Nullable byte[] bytes, String conflict) {
        public String key() { return SyncMeta.metaKey(category, id, pack); }
        public String version() {
            return bytes == null ? "deleted" : SyncMeta.sha256(bytes);
        }
        public boolean deletion() { return bytes == null; }
    }
}
