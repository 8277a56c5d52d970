package com.cytadex.ponderer.workspace.api;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;

/** Results handed back by the workspace services. */
public final class WorkspaceResults {
    private WorkspaceResults() {
    }

    /**
     * Outcome of saving a scene locally. A failure carries an English message and, when it has
     * one, a translation key with its arguments.
     */
    public record LocalSaveResult(boolean isSuccess, @Nullable Path path, @Nullable String englishMessage,
            @Nullable String uiMessageKey, Object[] uiMessageArgs) {
        public static LocalSaveResult success(Path path) {
            return new LocalSaveResult(true, path, null, null, new Object[0]);
        }

        public static LocalSaveResult failure(@Nullable Path path, String englishMessage,
                @Nullable String uiMessageKey, Object... uiMessageArgs) {
            return new LocalSaveResult(false, path, englishMessage, uiMessageKey, uiMessageArgs);
        }
    }

    /** A pack that was loaded: old version null when it is new. */
    public static final class PackUpdateInfo {
        public final String packName;
        @Nullable
        public final String oldVersion;
        public final String newVersion;
        public final int conflictCount;

        public PackUpdateInfo(String packName, @Nullable String oldVersion, String newVersion, int conflictCount) {
            this.packName = packName;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.conflictCount = conflictCount;
        }
    }

    /** Outcome of packing scenes and structures into a resource pack. */
    public record PackExportResult(boolean success, @Nullable Path path, int sceneCount, int structureCount,
            @Nullable String message) {
    }

    /** Outcome of importing a resource pack; update is null when the pack was already up to date. */
    public record PackImportResult(boolean success, @Nullable PackUpdateInfo update, @Nullable String message) {
    }

    /** Packs loaded at start, registered packs whose source is gone, and packs that failed. */
    public record AutoLoadResult(List<PackUpdateInfo> updates, List<String> orphaned, List<String> failures) {
    }

    /** A scene or structure file in server storage, by id and pack. */
    public record SyncFileRef(String id, @Nullable String pack, Path file) {
    }
}
