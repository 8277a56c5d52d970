/*
 * Receives chunked pull responses from the server and applies them to the local workspace,
 * checking each write and delete against stored sync hashes so local edits are not silently
 * overwritten. Chunks build up a PullSession, one for automatic pulls (reason auto or join) and
 * one for manual pulls. Both sessions are kept in static fields tied to the current connection.
 * Hash metadata is flushed after every chunk, while counters carry on until the final chunk. At
 * that point finishSession refreshes the workspace through SyncClientEvents, reports a summary and
 * drops the session.
 */
package com.cytadex.ponderer.sync.client;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Client receiver for server-authorised pull responses. */
public final class RemotePullClient {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These sessions are in progress across chunks; a null field means the next payload of that
     * kind opens a new session.
     */
    private static @Nullable PullSession automaticSession;
    private static @Nullable PullSession manualSession;
    /**
     * The connection the sessions belong to, compared by identity; when it changes, both sessions
     * are discarded without being reported.
     */
    private static @Nullable Object sessionConnection;

    private RemotePullClient() {}

    /**
     * Drops both sessions without a summary or metadata flush, so counts from unfinished sessions
     * are lost, though hashes from chunks already handled were persisted.
     */
    public static void resetConnection() {
        automaticSession = null;
        manualSession = null;
        sessionConnection = null;
    }

    /**
     * Holds running totals for one pull: written and deleted decide whether the workspace is
     * refreshed, while skipped and conflicts feed the summary and its feedback level. syncedHashes
     * and deletedMetaKeys are buffers that persistSessionMetadata empties.
     */
    private static final class PullSession {
        private final String pullMode;
        private final String reason;
        private int written;
        private int deleted;
        private int skipped;
        private int conflicts;
        private final Map<String, byte[]> syncedHashes = new HashMap<>();
        private final List<String> deletedMetaKeys = new ArrayList<>();

        private PullSession(String pullMode, String reason) {
            this.pullMode = pullMode;
            // A null reason becomes empty, so automatic() treats the session as manual.
            this.reason = reason == null ? "" : reason;
        }

        private boolean automatic() {
            return "auto".equals(reason) || "join".equals(reason);
        }
    }

    public static void handle(SyncResponsePayload payload) {
        // Payloads that arrive while the sync module is closed are ignored entirely.
        if (!SyncClientModule.isActive()) {
            return;
        }
        Object connection = Minecraft.getInstance().getConnection();
        // A reconnect or server switch yields a different connection object, so leftover partial
        // sessions are discarded rather than merged into the new one.
        if (sessionConnection != connection) {
            automaticSession = null;
            manualSession = null;
            sessionConnection = connection;
        }
        boolean automatic = "auto".equals(payload.reason()) || "join".equals(payload.reason());
        // With automatic sync turned off, an automatic payload ends any running automatic session
        // and its own contents are not applied.
        if (automatic && !AutoRemoteSyncClient.isEnabled()) {
            stopAutomaticSync();
            return;
        }
        PullSession session = automatic ? automaticSession : manualSession;
        if (session == null) {
            // The first chunk fixes the session's mode, and later chunks' modes are ignored; a
            // missing or blank mode falls back to check, which leaves conflicting files untouched.
            String pullMode = payload.mode() != null && !payload.mode().isBlank() ? payload.mode() : "check";
            session = new PullSession(pullMode, payload.reason());
            if (automatic) {
                automaticSession = session;
            } else {
                manualSession = session;
            }
        }
        // Within a chunk, writes run before deletes, and scripts before structures.
        applyEntries(payload.scripts(), "scripts", ".json", session);
        applyEntries(payload.structures(), "structures", ".nbt", session);
        applyDeletes(payload.deletedScripts(), "scripts", ".json", session);
        applyDeletes(payload.deletedStructures(), "structures", ".nbt", session);
        // Entries the server itself left out still count as skipped in the summary.
        session.skipped += payload.serverSkippedCount();
        // Flushing per chunk keeps stored hashes in step with files already on disk even if the
        // final chunk never arrives.
        persistSessionMetadata(session);
        if (!payload.finalChunk()) {
            return;
        }
        // Only the final chunk reports and clears the session, so the next payload of that kind
        // starts fresh.
        finishSession(session);
        if (automatic) {
            automaticSession = null;
        } else {
            manualSession = null;
        }
    }

    public static void stopAutomaticSync() {
        // If the connection changed since the session started, the session is dropped silently
        // instead of being reported to the new connection's player.
        if (sessionConnection != Minecraft.getInstance().getConnection()) {
            automaticSession = null;
            return;
        }
        if (automaticSession != null) {
            finishSession(automaticSession);
            automaticSession = null;
        }
    }

    /**
     * applied is the number of selected updates that were not skipped; refreshFailure is the
     * workspace refresh error raised after files were saved, or null.
     */
    public record OverwriteResult(int applied, @Nullable RuntimeException refreshFailure) {
        public @Nullable RuntimeException refreshFailure() {
            return refreshFailure;
        }
    }

    /**
     * Applies user-chosen pending updates in a one-off manual force session, so conflict checks
     * are bypassed and files are overwritten or deleted. Updates no longer in the pending list are
     * ignored and not counted. For example, 3 selected updates with one failed write give applied
     * 2.
     */
    public static OverwriteResult overwritePending(List<PendingRemoteUpdates.Update> updates) {
        PullSession session = new PullSession("force", "resolve");
        List<PendingRemoteUpdates.Update> pending = PendingRemoteUpdates.list();
        int selected = 0;
        for (PendingRemoteUpdates.Update update : updates) {
            if (!pending.contains(update)) {
                continue;
            }
            selected++;
            // Any category other than scripts is treated as a structure file.
            String ext = "scripts".equals(update.category()) ? ".json" : ".nbt";
            if (update.deletion()) {
                applyDeletes(List.of(new SyncResponsePayload.DeleteEntry(update.id(), update.pack())),
                        update.category(), ext, session);
            } else {
                applyEntries(List.of(new SyncResponsePayload.FileEntry(
                        update.id(), update.pack(), update.bytes())), update.category(), ext, session);
            }
        }
        RuntimeException refreshFailure = finishSession(session);
        return new OverwriteResult(selected - session.skipped, refreshFailure);
    }

    private static void persistSessionMetadata(PullSession session) {
        // Records hashes for written or already-matching files and removes them for deleted or
        // already-absent ones, then clears the buffers so the next chunk does not repeat them.
        if (!session.syncedHashes.isEmpty()) {
            SyncMeta.recordHashes(session.syncedHashes);
            session.syncedHashes.clear();
        }
        if (!session.deletedMetaKeys.isEmpty()) {
            SyncMeta.removeHashes(session.deletedMetaKeys);
            session.deletedMetaKeys.clear();
        }
    }

    private static @Nullable RuntimeException finishSession(PullSession session) {
        persistSessionMetadata(session);
        // The workspace is refreshed only when a file actually changed on disk; matching or
        // already-absent files do not count.
        RuntimeException refreshFailure = session.written > 0 || session.deleted > 0
                ? SyncClientEvents.workspaceChanged() : null;
        if (refreshFailure != null) {
            LOGGER.error("Remote updates saved, but Ponder refresh failed; /ponderer reload can retry",
                    refreshFailure);
        }
        SyncClientEvents.updatesChanged();
        // Automatic pulls that changed, skipped and conflicted nothing stay quiet, but manual
        // pulls always report. The summary takes written plus deleted, then skipped, then
        // conflicts, so 3 writes, 1 delete and 2 conflicts give 4, 2, 2.
        if (!session.automatic() || session.written > 0 || session.deleted > 0
                || session.skipped > 0 || session.conflicts > 0) {
            String key = session.automatic()
                    ? "ponderer.cmd.pull.auto_done" : "ponderer.cmd.pull.done";
            Component summary = Component.translatable(key,
                    session.written + session.deleted, session.skipped, session.conflicts);
            if (refreshFailure != null) {
                summary = summary.copy().append("\n")
                        .append(Component.translatable(
                                "ponderer.ui.save_error.refresh_after_save", refreshFailure.getMessage()));
            }
            if (session.automatic()) {
                ClientFeedback.chat(summary);
            } else {
                // The level is ERROR on a refresh failure, else WARNING when anything was skipped
                // or conflicted, else SUCCESS; the example above gives WARNING.
                ClientFeedback.result(summary, refreshFailure != null ? FeedbackLevel.ERROR
                        : session.skipped > 0 || session.conflicts > 0
                        ? FeedbackLevel.WARNING : FeedbackLevel.SUCCESS);
            }
        }
        // The force and keep hints only apply to manual check pulls, where conflicting files were
        // left untouched.
        if (!session.automatic() && session.conflicts > 0 && "check".equals(session.pullMode)) {
            notifyClient(Component.translatable("ponderer.cmd.pull.hint_force"));
            notifyClient(Component.translatable("ponderer.cmd.pull.hint_keep"));
        }
        if (session.conflicts > 0 && !session.automatic()) {
            notifyClient(Component.translatable("ponderer.cmd.pull.hint_remote_manager"));
        }
        return refreshFailure;
    }

    private static void applyDeletes(List<SyncResponsePayload.DeleteEntry> entries, String category,
            String ext, PullSession session) {
        for (SyncResponsePayload.DeleteEntry entry : entries) {
            // A FileEntry with empty bytes is built only to reuse path resolution, which uses just
            // the id and pack.
            Path localFile = resolveLocalPath(
                    new SyncResponsePayload.FileEntry(entry.id(), entry.pack(), new byte[0]), ext);
            String displayId = displayId(entry.id(), entry.pack());
            if (localFile == null) {
                LOGGER.warn("Rejected unsafe {} delete path from server: {} pack={}",
                        category, entry.id(), entry.pack());
                session.skipped++;
                continue;
            }
            String metaKey = SyncMeta.metaKey(category, entry.id(), entry.pack());
            var update = new PendingRemoteUpdates.Update(category, entry.id(), entry.pack(), null,
                    "local_modified");
            // Automatic pulls pass over updates the user chose to ignore, counting them neither as
            // skipped nor as conflicts.
            if (session.automatic() && PendingRemoteUpdates.isIgnored(update)) {
                continue;
            }
            String status = SyncMeta.checkDeleteConflict(metaKey, localFile);
            // A locally modified file is kept and the deletion is remembered as pending, except in
            // a manual force pull, which deletes anyway.
            if ("local_modified".equals(status)
                    && (session.automatic() || !"force".equals(session.pullMode))) {
                PendingRemoteUpdates.remember(update);
                session.conflicts++;
                session.skipped++;
                if (!session.automatic()) {
                    notifyClient(Component.translatable("ponderer.cmd.pull.delete_conflict", displayId),
                            FeedbackLevel.WARNING);
                }
                continue;
            }
            // A file that is already gone only needs its metadata removed; it is not counted as
            // deleted, so it does not trigger a refresh.
            if (!Files.exists(localFile)) {
                session.deletedMetaKeys.add(metaKey);
                PendingRemoteUpdates.resolved(metaKey);
                continue;
            }
            try {
                Files.deleteIfExists(localFile);
                session.deletedMetaKeys.add(metaKey);
                PendingRemoteUpdates.resolved(metaKey);
                session.deleted++;
            } catch (Exception e) {
                LOGGER.warn("Failed to delete synced file: {}", localFile, e);
                session.skipped++;
                if (!session.automatic()) {
                    notifyClient(Component.translatable("ponderer.cmd.pull.delete_failed", displayId),
                            FeedbackLevel.ERROR);
                }
            }
        }
    }

    private static void applyEntries(List<SyncResponsePayload.FileEntry> entries, String category,
            String ext, PullSession session) {
        for (SyncResponsePayload.FileEntry entry : entries) {
            Path localFile = resolveLocalPath(entry, ext);
            String displayId = displayId(entry.id(), entry.pack());
            if (localFile == null) {
                LOGGER.warn("Rejected unsafe {} path from server: {} pack={}",
                        category, entry.id(), entry.pack());
                session.skipped++;
                continue;
            }
            String metaKey = SyncMeta.metaKey(category, entry.id(), entry.pack());
            // This update with an empty status is only used for the ignore check; a conflict is
            // remembered below with its real status.
            var update = new PendingRemoteUpdates.Update(
                    category, entry.id(), entry.pack(), entry.bytes(), "");
            if (session.automatic() && PendingRemoteUpdates.isIgnored(update)) {
                continue;
            }

            // Conflict check (skip for force mode)
            if (session.automatic() || !"force".equals(session.pullMode)) {
                String status = SyncMeta.checkConflict(metaKey, entry.bytes(), localFile);
                if (!"none".equals(status)) {
                    session.conflicts++;
                    // remember conflict for keep_local / check mode
                    if (session.automatic() || "check".equals(session.pullMode)
                            || "keep_local".equals(session.pullMode)) {
                        PendingRemoteUpdates.remember(new PendingRemoteUpdates.Update(
                                category, entry.id(), entry.pack(), entry.bytes(), status));
                        // notify for check mode
                        if (session.automatic() || "check".equals(session.pullMode)) {
                            // Statuses other than local_deleted and both_modified fall back to the
                            // local-modified message.
                            String key = switch (status) {
                                case "local_deleted" -> "ponderer.cmd.pull.conflict_deleted";
                                case "both_modified" -> "ponderer.cmd.pull.conflict_both";
                                default -> "ponderer.cmd.pull.conflict_local";
                            };
                            if (!session.automatic()) {
                                notifyClient(Component.translatable(key, displayId), FeedbackLevel.WARNING);
                            }
                        }
                        session.skipped++;
                        continue;
                    }
                    if (!session.automatic()) {
                        notifyClient(Component.translatable("ponderer.cmd.pull.conflict_server", displayId),
                                FeedbackLevel.WARNING);
                    }
                }
            }

            // Identical content still updates the stored hash and clears any pending entry, but it
            // is neither rewritten nor counted as written.
            if (hasSameLocalContent(localFile, entry.bytes())) {
                session.syncedHashes.put(metaKey, entry.bytes());
                PendingRemoteUpdates.resolved(metaKey);
                continue;
            }

            if (writeFile(localFile, entry.bytes())) {
                session.syncedHashes.put(metaKey, entry.bytes());
                PendingRemoteUpdates.resolved(metaKey);
                session.written++;
            } else {
                session.skipped++;
                if (!session.automatic()) {
                    notifyClient(Component.translatable("ponderer.cmd.pull.write_failed", displayId),
                            FeedbackLevel.ERROR);
                }
            }
        }
    }

    /**
     * Compares SyncMeta.hashLocalFile of the local file with SyncMeta.sha256 of the remote bytes;
     * a missing file or an empty local hash never matches.
     */
    public static boolean hasSameLocalContent(@Nullable Path localFile, byte[] remoteBytes) {
        if (localFile == null || !Files.exists(localFile)) {
            return false;
        }
        String localHash = SyncMeta.hashLocalFile(localFile);
        return !localHash.isEmpty() && localHash.equals(SyncMeta.sha256(remoteBytes));
    }

    /**
     * Scripts are found through the scene lookup by id and pack, while structure ids must parse as
     * a ResourceLocation. Callers treat a null result as an unsafe path and skip the entry.
     */
    private static @Nullable Path resolveLocalPath(SyncResponsePayload.FileEntry entry, String ext) {
        if (".json".equals(ext)) {
            return WorkspaceAccess.get().scenes().findLocalSceneFile(entry.id(), entry.pack());
        }
        var loc = ResourceLocation.tryParse(entry.id());
        if (loc == null) {
            return null;
        }
        return WorkspaceAccess.get().layout().resolveLocalSyncStructurePath(loc, entry.pack());
    }

    private static boolean writeFile(Path path, byte[] bytes) {
        try {
            // Parent directories are created first so files in new folders can be written; any
            // failure is logged and returns false, which callers count as skipped.
            Files.createDirectories(path.getParent());
            Files.write(path, bytes);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to write file: {}", path, e);
            return false;
        }
    }

    private static void notifyClient(Component message) {
        notifyClient(message, FeedbackLevel.INFO);
    }

    private static void notifyClient(Component message, FeedbackLevel level) {
        // Messages are dropped when there is no player, for example while not in a world.
        if (Minecraft.getInstance().player != null) {
            ClientFeedback.result(message, level);
        }
    }

    /**
     * A null or blank pack shows the bare id; pack main and id intro give [main] intro.
     */
    private static String displayId(String id, @Nullable String pack) {
        if (pack == null || pack.isBlank()) {
            return id;
        }
        return "[" + pack + "] " + id;
    }
}
