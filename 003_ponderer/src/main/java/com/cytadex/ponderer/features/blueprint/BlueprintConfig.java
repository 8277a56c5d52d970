package com.cytadex.ponderer.features.blueprint;

import com.cytadex.ponderer.util.JsonConfigFile;

/** The server's settings of the blueprint, kept in the config folder: the longest side an area may have. */
public record BlueprintConfig(int maxSize) {
    private static BlueprintConfig current;

    /** The settings as stored; defaults (64 blocks) while no file has been written. */
    public static synchronized BlueprintConfig get() {
        if (current == null) {
            current = JsonConfigFile.read("ponderer-blueprint.json", BlueprintConfig.class, new BlueprintConfig(64));
        }
        return current;
    }

    public static synchronized void set(BlueprintConfig config) {
        JsonConfigFile.write("ponderer-blueprint.json", config);
        current = config;
    }
}
