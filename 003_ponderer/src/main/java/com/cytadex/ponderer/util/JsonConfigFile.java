/*
 * Reads and writes a settings object as JSON in the platform's config folder; read and write both
 * resolve the file name through the same helper, so a name written is the name later read.
 */
package com.cytadex.ponderer.util;

import com.cytadex.ponderer.platform.PondererServices;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** A settings record kept as JSON in the mod's config folder. */
public final class JsonConfigFile {
    private static final Gson GSON = new Gson();

    private JsonConfigFile() {
    }

    /** The stored settings, or the defaults while no file has been written. */
    public static <T> T read(String name, Class<T> type, T defaults) {
        Path file = file(name);
        try {
            // Only a missing or non-regular path falls back to the defaults; a present file that
            // cannot be read or parsed raises an IllegalStateException naming it.
            return Files.isRegularFile(file) ? GSON.fromJson(Files.readString(file), type) : defaults;
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    public static void write(String name, Object settings) {
        try {
            // The config folder is created first so the very first write succeeds; IO failures are
            // rethrown unchecked.
            Files.createDirectories(file(name).getParent());
            Files.writeString(file(name), GSON.toJson(settings));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(String name) {
        return PondererServices.PLATFORM.getConfigDir().resolve(name);
    }
}
