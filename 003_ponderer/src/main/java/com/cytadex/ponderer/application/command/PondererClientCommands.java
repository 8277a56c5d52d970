package com.cytadex.ponderer.application.command;

import com.cytadex.ponderer.application.api.RuntimeAccess;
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
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        List<SceneSnapshot> scenes = WorkspaceAccess.get().scenes().loadScenes().stream()
                .map(SceneSnapshot::of).toList();
        RuntimeAccess.engine().replaceCatalog(() -> scenes);
        PonderIndex.reload();
    }

    /**
     * Asks the server for a structure the workspace lacks; the answer comes back as a
     * DownloadStructureResultPayload for the same source id.
     */
    public static void requestStructureDownload(ResourceLocation source) {
        PondererServices.NETWORK.sendToServer(new DownloadStructurePayload(source.toString()));
    }

    private static int reload(CommandSourceStack source) {
        try {
            reloadLocalOrThrow();
        } catch (RuntimeException failure) {
            source.sendFailure(Component.translatable("ponderer.cmd.reload.failed", String.valueOf(failure.getMessage())));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("ponderer.cmd.reload.done"), false);
        return Command.SINGLE_SUCCESS;
    }

    private static int push(CommandSourceStack source, String sceneKey) {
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
        Path file = scene.sourceFile != null ? Path.of(scene.sourceFile)
                : workspace.scenes().findLocalSceneFile(scene.id, scene.pack);
        String pack = scene.pack == null ? "" : scene.pack;
        List<SyncResponsePayload.FileEntry> structures = new ArrayList<>();
        String json;
        try {
            json = Files.readString(file, StandardCharsets.UTF_8);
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
        String base = SyncMeta.load().getOrDefault(SyncMeta.metaKey("scripts", scene.id, scene.pack), "");
        PondererServices.NETWORK.sendToServer(new UploadScenePayload(scene.id, pack, json, base, structures));
        return Command.SINGLE_SUCCESS;
    }

    /** Asks the server for its scenes and structures; the mode decides what happens to local changes. */
    private static int pull(CommandSourceStack source, String mode) {
        if (Minecraft.getInstance().getConnection() == null) {
            source.sendFailure(Component.translatable("ponderer.cmd.pull.no_server"));
            return 0;
        }
        PondererServices.NETWORK.sendToServer(new SyncRequestPayload(mode));
        return Command.SINGLE_SUCCESS;
    }

    /** Opens the screen once the chat that ran the command has closed. */
    private static int open(Screen screen) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> minecraft.setScreen(screen));
        return Command.SINGLE_SUCCESS;
    }

    private static int unregisterPack(CommandSourceStack source, String packName) {
        PackRegistry registry = WorkspaceAccess.get().registry();
        if (!registry.hasPack(packName)) {
            source.sendFailure(Component.translatable("ponderer.cmd.unregister_pack.not_found", packName));
            return 0;
        }
        registry.removePack(packName);
        registry.save();
        source.sendSuccess(() -> Component.translatable("ponderer.cmd.unregister_pack.done", packName), false);
        return Command.SINGLE_SUCCESS;
    }
}
