/*
 * Registers the client-side /ponderer command tree and carries out its subcommands against the
 * local workspace and the connected server. reload and loadPack rebuild the engine's catalog from
 * the workspace scene files and re-index Ponder through reloadLocalOrThrow. push, pull and
 * structure downloads only send a payload to the server, and their results arrive as separate
 * packets. pack, packs, load_pack and unregister_pack work on scene packs through WorkspaceAccess,
 * while remote and permissions open screens. Each handler reports through the command source and
 * returns 0 on failure. On success it returns 1, except packs, which returns the number of packs
 * listed.
 */
package com.cytadex.ponderer.application.command;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.feedback.PackFeedback;
import com.cytadex.ponderer.application.ui.PermissionManagementScreen;
import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.network.RemotePullRequestHandler;
import com.cytadex.ponderer.sync.protocol.DownloadStructurePayload;
import com.cytadex.ponderer.sync.protocol.SyncRequestPayload;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;
import com.cytadex.ponderer.sync.protocol.UploadScenePayload;
import com.cytadex.ponderer.workspace.api.PackRegistry;
import com.cytadex.ponderer.workspace.api.PonderPackInfo;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * The client-side /ponderer commands, and the local reload the screens call after they change
 * workspace files.
 */
public final class PondererClientCommands {
    private PondererClientCommands() {
    }

    public static void register(RegisterClientCommandsEvent event) {
        // A bare pull behaves as pull check. push and load_pack take greedy strings, so names may
        // contain spaces. The scenes argument of pack is optional and takes space-separated ids.
        event.getDispatcher().register(Commands.literal("ponderer")
                .then(Commands.literal("reload")
                        .executes(context -> reload(context.getSource())))
                .then(Commands.literal("pull")
                        .executes(context -> pull(context.getSource(), "check"))
                        .then(Commands.literal("check").executes(context -> pull(context.getSource(), "check")))
                        .then(Commands.literal("force").executes(context -> pull(context.getSource(), "force")))
                        .then(Commands.literal("keep_local")
                                .executes(context -> pull(context.getSource(), "keep_local"))))
                .then(Commands.literal("remote").executes(context -> open(new RemoteBrowserScreen())))
                .then(Commands.literal("permissions").executes(context -> open(new PermissionManagementScreen())))
                .then(Commands.literal("push")
                        .then(Commands.argument("scene", StringArgumentType.greedyString())
                                .executes(context -> push(context.getSource(),
                                        StringArgumentType.getString(context, "scene")))))
                .then(Commands.literal("pack")
                        .then(Commands.argument("name", StringArgumentType.string())
                                .then(Commands.argument("version", StringArgumentType.string())
                                        .then(Commands.argument("author", StringArgumentType.string())
                                                .executes(context -> pack(context.getSource(),
                                                        StringArgumentType.getString(context, "name"),
                                                        StringArgumentType.getString(context, "version"),
                                                        StringArgumentType.getString(context, "author"), null))
                                                .then(Commands.argument("scenes", StringArgumentType.greedyString())
                                                        .executes(context -> pack(context.getSource(),
                                                                StringArgumentType.getString(context, "name"),
                                                                StringArgumentType.getString(context, "version"),
                                                                StringArgumentType.getString(context, "author"),
                                                                StringArgumentType.getString(context, "scenes"))))))))
                .then(Commands.literal("packs").executes(context -> listPacks(context.getSource())))
                .then(Commands.literal("load_pack")
                        .then(Commands.argument("pack", StringArgumentType.greedyString())
                                .executes(context -> loadPack(context.getSource(),
                                        StringArgumentType.getString(context, "pack")))))
                .then(Commands.literal("unregister_pack")
                        .then(Commands.argument("pack", StringArgumentType.greedyString())
                                .executes(context -> unregisterPack(context.getSource(),
                                        StringArgumentType.getString(context, "pack"))))));
    }

    /**
     * Loads the workspace's scene files into the application's engine and re-indexes Ponder.
     * Failures propagate to the caller.
     */
    public static void reloadLocalOrThrow() {
        // Scenes are snapshotted before the catalog is touched, so a failure while loading leaves
        // the current catalog in place.
        List<SceneSnapshot> scenes = WorkspaceAccess.get().scenes().loadScenes().stream()
                .map(SceneSnapshot::of).toList();
        // The supplier hands out the list captured above rather than reading the workspace again.
        RuntimeAccess.engine().replaceCatalog(() -> scenes);
        // Re-indexing comes after the catalog swap, so Ponder indexes the new scenes.
        PonderIndex.reload();
    }

    /**
     * Asks the server for a structure the workspace lacks; the answer comes back as a
     * DownloadStructureResultPayload for the same source id.
     */
    public static void requestStructureDownload(ResourceLocation source) {
        // Nothing is answered here; the reply is handled wherever DownloadStructureResultPayload
        // is received.
        PondererServices.NETWORK.sendToServer(new DownloadStructurePayload(source.toString()));
    }

    private static int reload(CommandSourceStack source) {
        try {
            reloadLocalOrThrow();
        } catch (RuntimeException failure) {
            // A failure without a message shows as the text "null".
            source.sendFailure(Component.translatable("ponderer.cmd.reload.failed", String.valueOf(failure.getMessage())));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("ponderer.cmd.reload.done"), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int push(CommandSourceStack source, String sceneKey) {
        // The first loaded scene with an exactly matching key wins; matching is case-sensitive.
        DslScene scene = RuntimeAccess.scenes().stream()
                .filter(candidate -> sceneKey.equals(candidate.sceneKey()))
                .findFirst().orElse(null);
        if (scene == null) {
            source.sendFailure(Component.translatable("ponderer.cmd.scene_not_found", sceneKey));
            return 0;
        }
        // Uploading goes to the connected server; without a connection there is nobody to send to.
        if (Minecraft.getInstance().getConnection() == null) {
            source.sendFailure(Component.translatable("ponderer.cmd.push.no_server"));
            return 0;
        }
        // The file's own bytes go up, so the hash the server answers with is the local file's.
        var workspace = WorkspaceAccess.get();
        // The path recorded when the scene was loaded comes first; otherwise the workspace is
        // searched by id and pack.
        Path file = scene.sourceFile != null ? Path.of(scene.sourceFile)
                : workspace.scenes().findLocalSceneFile(scene.id, scene.pack);
        // The default pack travels as an empty string in the payload.
        String pack = scene.pack == null ? "" : scene.pack;
        List<SyncResponsePayload.FileEntry> structures = new ArrayList<>();
        String json;
        try {
            json = Files.readString(file, StandardCharsets.UTF_8);
            // Structures the scene refers to but that are missing locally are skipped without any
            // error.
            for (String id : RemotePullRequestHandler.structureIds(scene)) {
                Path structure = workspace.layout().resolveStructurePath(id, scene.pack);
                if (structure != null && Files.isRegularFile(structure)) {
                    structures.add(new SyncResponsePayload.FileEntry(id, pack, Files.readAllBytes(structure)));
                }
            }
        } catch (IOException | RuntimeException e) {
            source.sendFailure(Component.translatable("ponderer.cmd.push.not_local", sceneKey));
            return 0;
        }
        // The base is the value SyncMeta recorded for this scene's script at the last sync, or
        // empty when none is recorded.
        String base = SyncMeta.load().getOrDefault(SyncMeta.metaKey("scripts", scene.id, scene.pack), "");
        // Success here means the upload was sent, not that the server accepted it.
        PondererServices.NETWORK.sendToServer(new UploadScenePayload(scene.id, pack, json, base, structures));
        return Command.SINGLE_SUCCESS;
    }

    /** Asks the server for its scenes and structures; the mode decides what happens to local changes. */
    private static int pull(CommandSourceStack source, String mode) {
        if (Minecraft.getInstance().getConnection() == null) {
            source.sendFailure(Component.translatable("ponderer.cmd.pull.no_server"));
            return 0;
        }
        // The mode string is one of check, force or keep_local, exactly as registered in the
        // command tree.
        PondererServices.NETWORK.sendToServer(new SyncRequestPayload(mode));
        return Command.SINGLE_SUCCESS;
    }

    /** Opens the screen once the chat that ran the command has closed. */
    private static int open(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        // Deferring to the client's task queue lets the command finish first, so the chat screen's
        // closing does not replace the new screen.
        minecraft.execute(() -> minecraft.setScreen(screen));
        return Command.SINGLE_SUCCESS;
    }

    /** Packs the workspace's scenes (or those whose ids are given) into resourcepacks/NAME. */
    private static int pack(CommandSourceStack source, String name, String version, String author,
            @Nullable String sceneIds) {
        var workspace = WorkspaceAccess.get();
        WorkspaceResults.PackExportResult result;
        if (sceneIds == null) {
            result = workspace.packs().packScenesAndStructuresDetailed(name, version, author);
        } else {
            Set<String> selected = new LinkedHashSet<>();
            // Ids are split on any whitespace; the first unknown id aborts the whole command, and
            // no pack is written.
            for (String id : sceneIds.trim().split("\\s+")) {
                Path file = workspace.scenes().findLocalSceneFile(id);
                if (file == null || !Files.isRegularFile(file)) {
                    source.sendFailure(Component.translatable("ponderer.cmd.scene_not_found", id));
                    return 0;
                }
                // Paths are stored relative to the scene directory with forward slashes, so
                // sceneDir\mypack\intro.json becomes mypack/intro.json. The set drops duplicates
                // and keeps the order given.
                selected.add(workspace.layout().getSceneDir().relativize(file).toString().replace('\\', '/'));
            }
            result = workspace.packs().packSelectedScenesAndStructuresDetailed(name, version, author, selected);
        }
        if (!result.success()) {
            source.sendFailure(Component.translatable("ponderer.cmd.pack.failed", String.valueOf(result.message())));
            return 0;
        }
        // The message reports the number of scenes and structures packed and where the pack was
        // written.
        source.sendSuccess(() -> Component.translatable("ponderer.cmd.pack.done", result.sceneCount(),
                result.structureCount(), String.valueOf(result.path())), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int listPacks(CommandSourceStack source) {
        // An empty scan counts as a failure, so the command result is 0.
        List<PonderPackInfo> packs = WorkspaceAccess.get().packs().scanAvailableSourcePacks();
        if (packs.isEmpty()) {
            source.sendFailure(Component.translatable("ponderer.cmd.packs.none"));
            return 0;
        }
        for (PonderPackInfo info : packs) {
            // A missing version or author prints as "null"; the last field is the pack's file or
            // folder name.
            source.sendSuccess(() -> Component.translatable("ponderer.cmd.packs.entry", info.name,
                    String.valueOf(info.version), String.valueOf(info.author), info.sourcePath.getFileName().toString()),
                    false);
        }
        // The command result is the number of packs listed, not 1.
        return packs.size();
    }

    /** Loads the scene pack of that name from resourcepacks/ and reloads the scenes; the update is told in chat. */
    private static int loadPack(CommandSourceStack source, String packName) {
        var packs = WorkspaceAccess.get().packs();
        // Only an exact, case-sensitive name match is loaded; the first one found wins.
        PonderPackInfo info = packs.scanAvailableSourcePacks().stream()
                .filter(candidate -> packName.equals(candidate.name)).findFirst().orElse(null);
        if (info == null) {
            source.sendFailure(Component.translatable("ponderer.cmd.load_pack.not_found", packName));
            return 0;
        }
        WorkspaceResults.PackImportResult result = packs.importPackFromResourcePack(info.sourcePath);
        if (!result.success()) {
            source.sendFailure(Component.translatable("ponderer.cmd.load_pack.failed", packName,
                    String.valueOf(result.message())));
            return 0;
        }
        // A null update means the installed copy already matches, so no reload is done.
        if (result.update() == null) {
            source.sendSuccess(() -> Component.translatable("ponderer.cmd.load_pack.up_to_date", packName), false);
            return Command.SINGLE_SUCCESS;
        }
        // The feedback is shown before reloading, and returning reload's result makes a failed
        // reload give 0 even though the import succeeded.
        PackFeedback.show(List.of(result.update()), List.of());
        return reload(source);
    }

    private static int unregisterPack(CommandSourceStack source, String packName) {
        PackRegistry registry = WorkspaceAccess.get().registry();
        if (!registry.hasPack(packName)) {
            source.sendFailure(Component.translatable("ponderer.cmd.unregister_pack.not_found", packName));
            return 0;
        }
        // The pack's installed scenes and structures go with it, and the copy of what it installed.
        var layout = WorkspaceAccess.get().layout();
        try {
            // Both the installed pack directory and its read-only cache copy are removed; a
            // directory that is null or absent is skipped.
            for (Path dir : new Path[] {layout.getPackDir(packName), layout.getReadonlyCachePackDir(packName)}) {
                if (dir == null || !Files.exists(dir)) continue;
                try (Stream<Path> walk = Files.walk(dir)) {
                    // Files.walk lists the directory itself, and reverse order deletes children
                    // before their parents, so each directory is empty when its turn comes.
                    for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
                }
            }
        } catch (IOException e) {
            // A failed deletion stops the loop, so files deleted so far stay deleted while the
            // registry entry is kept.
            source.sendFailure(Component.translatable("ponderer.cmd.unregister_pack.failed", packName,
                    String.valueOf(e.getMessage())));
            return 0;
        }
        // The registry entry is removed and saved only after every file has been deleted.
        registry.removePack(packName);
        registry.save();
        source.sendSuccess(() -> Component.translatable("ponderer.cmd.unregister_pack.done", packName), false);
        return Command.SINGLE_SUCCESS;
    }
}
