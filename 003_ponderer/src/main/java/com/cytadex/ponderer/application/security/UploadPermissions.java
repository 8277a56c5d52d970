package com.cytadex.ponderer.application.security;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Who may change what the server holds: operators (permission level 2) always, and the players named
 * in the world's upload list (WORLD/ponderer/upload_permissions.json), which operators manage.
 */
public final class UploadPermissions {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private UploadPermissions() {
    }

    public static boolean canUpload(ServerPlayer player) {
        String name = player.getGameProfile().getName();
        return canManage(player) || allowed(player.server).stream().anyMatch(name::equalsIgnoreCase);
    }

    public static boolean canManage(ServerPlayer player) {
        return player.hasPermissions(2);
    }

    /** The names on the upload list, sorted; empty when there is none or it cannot be read. */
    public static List<String> allowed(MinecraftServer server) {
        Path file = file(server);
        if (!Files.isRegularFile(file)) return List.of();
        try {
            List<String> names = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<List<String>>() { }.getType());
            return names == null ? List.of() : names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Cannot read the upload permissions {}", file, e);
            return List.of();
        }
    }

    /** Adds the name to the upload list or removes it; false when the list cannot be written. */
    public static boolean setAllowed(MinecraftServer server, String name, boolean allowed) {
        List<String> names = new ArrayList<>(allowed(server));
        names.removeIf(name::equalsIgnoreCase);
        if (allowed) names.add(name);
        Path file = file(server);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(names), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.warn("Cannot write the upload permissions {}", file, e);
            return false;
        }
    }

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("ponderer").resolve("upload_permissions.json");
    }
}
