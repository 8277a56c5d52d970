package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.platform.PondererServices;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** The server's settings of the projector feature, kept in the config folder. */
public record ProjectorFeatureConfig(boolean enabled) {
    private static final Gson GSON = new Gson();
    private static ProjectorFeatureConfig current;

    /** The settings as stored; defaults (projectors on) while no file has been written. */
    public static synchronized ProjectorFeatureConfig get() {
        if (current == null) {
            current = new ProjectorFeatureConfig(true);
            try {
                if (Files.isRegularFile(file())) {
                    current = GSON.fromJson(Files.readString(file()), ProjectorFeatureConfig.class);
                }
            } catch (IOException | JsonParseException e) {
                throw new IllegalStateException("Cannot read " + file(), e);
            }
        }
        return current;
    }

    public static synchronized void set(ProjectorFeatureConfig config) {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(config));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current = config;
    }

    private static Path file() {
        return PondererServices.PLATFORM.getConfigDir().resolve("ponderer-projector.json");
    }
}
