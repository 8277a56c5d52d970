/*
 * Reads and writes the per-scene version history kept in a "history" directory beside the server's
 * scene directory. handle turns every kept file of one scene into a Version entry (number,
 * modification time, author, content hash) and sends them all in one response. versionFiles,
 * version, latestVersions and record are shared with the rollback, upload and pull code. Version
 * numbers and authors live only in the file names, so list and version must agree on the
 * NNNN_AUTHOR.json shape.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Answers a history request, and keeps the history: every version of a scene stored on the server is
 * kept in WORLD/ponderer/history/HASH-OF-ITS-SYNC-KEY/NNNN_AUTHOR.json.
 */
public final class RemoteHistoryRequestHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RemoteHistoryRequestHandler() {
    }

    public static void handle(RemoteHistoryRequestPayload payload, ServerPlayer player) {
        List<RemoteHistoryResponsePayload.Version> versions = new ArrayList<>();
        // Files come oldest first, so the response lists versions in ascending order.
        for (Path file : versionFiles(player.server, payload.sceneId(), payload.pack())) {
            try {
                String name = file.getFileName().toString();
                // For a name such as 0012_builder.json this yields version 12 and author builder;
                // the author is everything between the first underscore and the .json suffix, so
                // an author may itself contain underscores.
                versions.add(new RemoteHistoryResponsePayload.Version(version(file),
                        Files.getLastModifiedTime(file).toMillis(),
                        name.substring(name.indexOf('_') + 1, name.length() - ".json".length()),
                        SyncMeta.sha256(Files.readAllBytes(file))));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Cannot read the kept version {}", file, e);
            }
        }
        PondererServices.NETWORK.sendToPlayer(player,
                new RemoteHistoryResponsePayload(payload.sceneId(), payload.pack(), versions));
    }

    private static Path root(MinecraftServer server) {
        // resolveSibling places the history next to the scene directory, not inside it.
        return WorkspaceAccess.get().layout().getServerSceneDir(server).resolveSibling("history");
    }

    private static Path dir(MinecraftServer server, String id, @Nullable String pack) {
        // The key uses the normalized pack, so a null and a blank pack map to the same directory;
        // hashing the key gives each scene a fixed-form directory name whatever characters its id
        // holds.
        String key = SyncMeta.metaKey("scripts", id, SyncRequestHandler.pack(pack));
        return root(server).resolve(SyncMeta.sha256(key.getBytes(StandardCharsets.UTF_8)));
    }

    /** The scene's kept versions, oldest first. */
    static List<Path> versionFiles(MinecraftServer server, String id, @Nullable String pack) {
        return list(dir(server, id, pack));
    }

    private static List<Path> list(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            // Only names made of digits, an underscore and a .json ending pass, which keeps
            // version from failing on stray files; sorting compares the parsed numbers, so 10
            // follows 9 and a five-digit number still comes last.
            return files.filter(file -> file.getFileName().toString().matches("\\d+_.*\\.json"))
                    .sorted((a, b) -> Integer.compare(version(a), version(b))).toList();
        } catch (IOException e) {
            LOGGER.warn("Cannot list the kept versions in {}", dir, e);
            return List.of();
        }
    }

    static int version(Path file) {
        String name = file.getFileName().toString();
        // The prefix before the first underscore is the version; for example, 0007_x.json gives 7.
        return Integer.parseInt(name.substring(0, name.indexOf('_')));
    }

    /** The newest kept version of every scene that has a history. */
    static List<Path> latestVersions(MinecraftServer server) {
        Path root = root(server);
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> dirs = Files.list(root)) {
            // Each history directory's list is sorted oldest first, so its last entry is the
            // newest. Directories with no matching files are dropped, and so are plain files in
            // the root, because list returns nothing for them.
            return dirs.map(RemoteHistoryRequestHandler::list).filter(files -> !files.isEmpty())
                    .map(List::getLast).toList();
        } catch (IOException e) {
            LOGGER.warn("Cannot list the scene histories in {}", root, e);
            return List.of();
        }
    }

    /** Keeps the document as the scene's next version, unless it is the newest kept one already. */
    static void record(MinecraftServer server, String id, @Nullable String pack, String json, String author)
            throws IOException {
        List<Path> files = versionFiles(server, id, pack);
        // An exact text match with the newest kept version adds nothing, so saving the same
        // document twice leaves one version.
        if (!files.isEmpty() && Files.readString(files.getLast(), StandardCharsets.UTF_8).equals(json)) return;
        Path dir = dir(server, id, pack);
        Files.createDirectories(dir);
        // The next number follows the highest kept one, so gaps are not refilled: kept versions 1,
        // 2 and 5 make the next one 6.
        int next = files.isEmpty() ? 1 : version(files.getLast()) + 1;
        // %04d pads to four digits, as in 0006_builder.json; from 10000 on the name simply grows,
        // and the numeric sort still orders it.
        Files.writeString(dir.resolve(String.format("%04d_%s.json", next, author)), json, StandardCharsets.UTF_8);
    }
}
