/*
 * Declares the registry of known ponder packs, keyed by pack name, with load and save operations
 * plus lookup, add-or-update and removal of entries. PackEntry is the record kept for each pack:
 * metadata copied from a PonderPackInfo, the source file name, a file hash and a load timestamp.
 */
package com.cytadex.ponderer.workspace.api;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public interface PackRegistry {
    void load();

    void save();

    void addOrUpdatePack(String packName, PonderPackInfo info, String fileHash);

    void removePack(String packName);

    PackEntry getPack(String packName);

    Map<String, PackEntry> getAllPacks();

    boolean hasPack(String packName);

    String getDisplayName(String packName);

    class PackEntry {
        public String name;

        public String version;

        public String author;

        public String description;

        public String sourceFile;

        public String fileHash;

        public String loadedAt;

        public String packPrefix;

        /**
         * Leaves every field null, so the caller has to fill the fields in itself.
         */
        public PackEntry() {
        }

        /**
         * Copies name, version, author, description and prefix straight from info and keeps only
         * the last name element of sourcePath. A path with no name element, such as a filesystem
         * root, makes getFileName return null and toString throw. loadedAt is the current local
         * time in ISO date-time text with no zone offset.
         */
        public PackEntry(PonderPackInfo info, String fileHash) {
            this.name = info.name;
            this.version = info.version;
            this.author = info.author;
            this.description = info.description;
            this.sourceFile = info.sourcePath.getFileName().toString();
            this.fileHash = fileHash;
            this.loadedAt = LocalDateTime.now().format(DateTimeFormatter.ISO_DATE_TIME);
            this.packPrefix = info.packPrefix;
        }
    }
}
