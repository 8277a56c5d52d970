package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.sync.protocol.SyncRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Answers a pull: every scene and structure the server holds, and the scenes deleted on it, sent in
 * chunks that share the request's mode.
 */
public final class SyncRequestHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Files per chunk; the last chunk also carries the deletions and the skipped count. */
    private static final int CHUNK = 32;

    private SyncRequestHandler() {
    }

    public static void handle(SyncRequestPayload payload, ServerPlayer player) {
        sendAll(player, payload.mode(), "command");
    }

    public static void sendAll(ServerPlayer player, String mode, String reason) {
        MinecraftServer server = player.server;
        var workspace = WorkspaceAccess.get();
        List<SyncResponsePayload.FileEntry> scripts = new ArrayList<>();
        List<SyncResponsePayload.FileEntry> structures = new ArrayList<>();
        int skipped = read(workspace.scenes().collectServerScriptRefs(server), scripts)
                + read(workspace.structures().collectServerStructureRefs(server), structures);
        List<SyncResponsePayload.DeleteEntry> deleted = deletedScripts(server);
        int chunks = Math.max(1, Math.ceilDiv(Math.max(scripts.size(), structures.size()), CHUNK));
        for (int i = 0; i < chunks; i++) {
            boolean last = i == chunks - 1;
            PondererServices.NETWORK.sendToPlayer(player, new SyncResponsePayload(mode, reason,
                    slice(scripts, i), slice(structures, i), last ? deleted : List.of(), List.of(),
                    last ? skipped : 0, last));
        }
    }

    private static <T> List<T> slice(List<T> list, int chunk) {
        return list.subList(Math.min(list.size(), chunk * CHUNK), Math.min(list.size(), (chunk + 1) * CHUNK));
    }

    /** Reads the files into entries; returns how many could not be read. */
    private static int read(List<WorkspaceResults.SyncFileRef> refs, List<SyncResponsePayload.FileEntry> into) {
        int skipped = 0;
        for (WorkspaceResults.SyncFileRef ref : refs) {
            try {
                into.add(new SyncResponsePayload.FileEntry(ref.id(), blank(ref.pack()), Files.readAllBytes(ref.file())));
            } catch (IOException e) {
                LOGGER.warn("Cannot read {} for a pull", ref.file(), e);
                skipped++;
            }
        }
        return skipped;
    }

    /** Scenes that have a history but no file on the server any more: they were deleted there. */
    static List<SyncResponsePayload.DeleteEntry> deletedScripts(MinecraftServer server) {
        List<SyncResponsePayload.DeleteEntry> deleted = new ArrayList<>();
        for (Path latest : RemoteHistoryRequestHandler.latestVersions(server)) {
            try {
                DslScene scene = SceneCodec.decode(Files.readString(latest, StandardCharsets.UTF_8));
                if (scene == null || scene.id == null) continue;
                Path file = serverSceneFile(server, scene.id, scene.pack);
                if (file != null && !Files.exists(file)) {
                    deleted.add(new SyncResponsePayload.DeleteEntry(scene.id, blank(scene.pack)));
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Cannot read the kept version {}", latest, e);
            }
        }
        return deleted;
    }

    /** The scene's file in the server's storage; a bare id is in the ponderer namespace. */
    @Nullable
    static Path serverSceneFile(MinecraftServer server, String id, @Nullable String pack) {
        ResourceLocation location = ResourceLocation.tryParse(id.contains(":") ? id : "ponderer:" + id);
        return location == null ? null
                : WorkspaceAccess.get().layout().resolveServerScenePath(server, location, pack(pack));
    }

    /** A payload's blank pack is no pack. */
    @Nullable
    static String pack(@Nullable String pack) {
        return pack == null || pack.isBlank() ? null : pack;
    }

    static String blank(@Nullable String pack) {
        return pack == null ? "" : pack;
    }
}
