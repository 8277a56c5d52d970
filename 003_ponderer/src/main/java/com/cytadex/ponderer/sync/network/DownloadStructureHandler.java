/*
 * Serves a player's request to copy a server structure into the workspace, and every path ends in
 * one DownloadStructureResultPayload. A failure carries the "invalid", "not_found" or "failed"
 * key, and a success carries "done". The id is parsed, moved under the ponderer namespace with its
 * path kept, located by find, and copied over any file already at the target.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.DownloadStructurePayload;
import com.cytadex.ponderer.sync.protocol.DownloadStructureResultPayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Copies a structure of the server (one it stores, else one saved in its world by a structure block)
 * into the workspace under the ponderer namespace: minecraft:a/b becomes ponderer:a/b. The answer's
 * message is a translation key taking the source and target ids.
 */
public final class DownloadStructureHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private DownloadStructureHandler() {
    }

    public static void handle(DownloadStructurePayload payload, ServerPlayer player) {
        // tryParse returns null for a malformed id, for example one with upper-case letters or
        // spaces. The answer then carries an empty target.
        ResourceLocation source = ResourceLocation.tryParse(payload.sourceId());
        if (source == null) {
            send(player, payload.sourceId(), "", false, "ponderer.ui.structure_download.invalid");
            return;
        }
        // Only the path is kept, so "minecraft:a/b" and "other:a/b" both map to ponderer:a/b, and
        // a later download replaces the earlier one.
        ResourceLocation target = ResourceLocation.fromNamespaceAndPath("ponderer", source.getPath());
        Path from = find(player.server, source);
        if (from == null) {
            send(player, payload.sourceId(), target.toString(), false, "ponderer.ui.structure_download.not_found");
            return;
        }
        Path to = WorkspaceAccess.get().layout().getStructurePath(target);
        try {
            Files.createDirectories(to.getParent());
            // REPLACE_EXISTING makes a repeated download of the same id overwrite the workspace
            // copy.
            Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            // I/O and runtime errors from creating the directories or copying are logged and
            // reported as "failed". They do not propagate out of the handler.
            LOGGER.warn("Cannot copy structure {} to {}", from, to, e);
            send(player, payload.sourceId(), target.toString(), false, "ponderer.ui.structure_download.failed");
            return;
        }
        send(player, payload.sourceId(), target.toString(), true, "ponderer.ui.structure_download.done");
    }

    @Nullable
    private static Path find(MinecraftServer server, ResourceLocation source) {
        // The workspace's lookup of a structure stored for the server is tried first. The null
        // third argument is passed on as given.
        Path stored = WorkspaceAccess.get().layout().resolveServerStructurePath(server, source, null);
        if (stored != null && Files.isRegularFile(stored)) return stored;
        // The fallback is <world>/generated/<namespace>/structures/<path>.nbt. normalize() folds
        // ".." segments, and the startsWith check turns any result that lands outside the
        // generated folder into null.
        Path generated = server.getWorldPath(LevelResource.GENERATED_DIR).resolve(source.getNamespace())
                .resolve("structures").resolve(source.getPath() + ".nbt").normalize();
        return generated.startsWith(server.getWorldPath(LevelResource.GENERATED_DIR)) && Files.isRegularFile(generated)
                ? generated : null;
    }

    /**
     * Every answer goes through the network service, so on NeoForge it passes through
     * ServerFeedback.response before reaching the player.
     */
    private static void send(ServerPlayer player, String source, String target, boolean success, String message) {
        PondererServices.NETWORK.sendToPlayer(player, new DownloadStructureResultPayload(source, target, success, message));
    }
}
