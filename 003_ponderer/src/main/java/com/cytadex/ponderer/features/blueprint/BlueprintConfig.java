package com.cytadex.ponderer.features.blueprint;

import com.cytadex.ponderer.platform.PondererServices;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The server's settings of the blueprint, kept in the config folder: the longest side an area may have. */
public record BlueprintConfig(int maxSize) {
    private static final Gson GSON = new Gson();
    private static BlueprintConfig current;

    /** The settings as stored; defaults (64 blocks) while no file has been written. */
    public static synchronized BlueprintConfig get() {
        if (current == null) {
            current = new BlueprintConfig(64);
            try {
                if (Files.isRegularFile(file())) {
                    current = GSON.fromJson(Files.readString(file()), BlueprintConfig.class);
                }
            } catch (IOException | JsonParseException e) {
                throw new IllegalStateException("Cannot read " + file(), e);
            }
        }
        return current;
    }

    public static synchronized void set(BlueprintConfig config) {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current = config;
    }

    private static Path file() {
        return PondererServices.PLATFORM.getConfigDir().resolve("ponderer-blueprint.json");
    }
}
