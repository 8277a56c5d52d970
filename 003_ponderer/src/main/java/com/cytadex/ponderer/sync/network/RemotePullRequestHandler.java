/*
 * Serves the remote browser's pull of a single scene. It reads the scene file from the server's
 * storage, decodes it to find the structures it names, and reads each such structure the server
 * holds. It then sends everything as one complete SyncResponsePayload in "force" mode, followed by
 * a RemoteActionResponsePayload reporting success. structureIds is public and works on any decoded
 * scene.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemotePullRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends one scene of the server, with the structures it names that the server holds, as a forced
 * pull; then tells the outcome.
 */
public final class RemotePullRequestHandler {
    private RemotePullRequestHandler() {
    }

    public static void handle(RemotePullRequestPayload payload, ServerPlayer player) {
        String display = WorkspaceAccess.get().scenes().displaySceneKey(payload.sceneId(),
                SyncRequestHandler.pack(payload.pack()));
        // A null path (an id that is not a valid resource location), a missing file and a read
        // error all leave bytes null and share one not_found reply.
        Path file = SyncRequestHandler.serverSceneFile(player.server, payload.sceneId(), payload.pack());
        byte[] bytes;
        try {
            bytes = file == null ? null : Files.readAllBytes(file);
        } catch (IOException e) {
            bytes = null;
        }
        if (bytes == null) {
            PondererServices.NETWORK.sendToPlayer(player, new RemoteActionResponsePayload(false,
                    Component.translatable("ponderer.ui.remote_browser.not_found", display)));
            return;
        }
        List<SyncResponsePayload.FileEntry> structures = new ArrayList<>();
        // A scene that does not decode still goes out as raw bytes, only without structures.
        DslScene scene = SceneCodec.decode(new String(bytes, StandardCharsets.UTF_8));
        for (String id : scene == null ? Set.<String>of() : structureIds(scene)) {
            // A bare structure id is looked up in the ponderer namespace, as serverSceneFile does
            // for scenes; an id that does not parse is skipped.
            ResourceLocation location = ResourceLocation.tryParse(id.contains(":") ? id : "ponderer:" + id);
            Path structure = location == null ? null : WorkspaceAccess.get().layout()
                    .resolveServerStructurePath(player.server, location, SyncRequestHandler.pack(payload.pack()));
            try {
                if (structure != null && Files.isRegularFile(structure)) {
                    // The entry keeps the id as written in the scene and the payload's raw pack.
                    structures.add(new SyncResponsePayload.FileEntry(id, payload.pack(), Files.readAllBytes(structure)));
                }
            } catch (IOException ignored) {
                // A structure that cannot be read stays out; the scene still comes.
            }
        }
        // One payload holds everything: the scene list has exactly this scene, nothing is deleted
        // or skipped, and the final flag is true because no further chunk follows.
        PondererServices.NETWORK.sendToPlayer(player, new SyncResponsePayload("force", "remote",
                List.of(new SyncResponsePayload.FileEntry(payload.sceneId(), payload.pack(), bytes)), structures,
                List.of(), List.of(), 0, true));
        PondererServices.NETWORK.sendToPlayer(player, new RemoteActionResponsePayload(true,
                Component.translatable("ponderer.ui.remote_browser.pulled", display)));
    }

    /** The structure ids a scene names: its own, its pool's, its segments' and its steps'. */
    public static Set<String> structureIds(DslScene scene) {
        // A LinkedHashSet drops repeats and keeps first-seen order: the scene's own structure,
        // then its pool, then the segments and their steps.
        Set<String> ids = new LinkedHashSet<>();
        if (scene.structure != null) ids.add(scene.structure);
        if (scene.structures != null) ids.addAll(scene.structures);
        if (scene.scenes != null) {
            for (DslScene.SceneSegment segment : scene.scenes) {
                // Null segments and steps are skipped rather than failing the whole scan.
                if (segment == null) continue;
                if (segment.structure != null) ids.add(segment.structure);
                if (segment.steps == null) continue;
                for (DslScene.DslStep step : segment.steps) {
                    if (step != null && step.structure != null) ids.add(step.structure);
                }
            }
        }
        // Blank ids and ids made only of digits are dropped; for structure "house", structures
        // ["house", "2"] and a step naming "ponderer:tower", the result is house, ponderer:tower.
        ids.removeIf(id -> id.isBlank() || id.chars().allMatch(Character::isDigit));
        return ids;
    }
}
