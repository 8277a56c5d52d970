package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.util.JsonConfigFile;

/** The server's settings of the projector feature, kept in the config folder. */
public record ProjectorFeatureConfig(boolean enabled) {
    private static ProjectorFeatureConfig current;

    /** The settings as stored; defaults (projectors on) while no file has been written. */
    public static synchronized ProjectorFeatureConfig get() {
        if (current == null) {
            current = JsonConfigFile.read("ponderer-projector.json", ProjectorFeatureConfig.class, new ProjectorFeatureConfig(true));
        }
        return current;
    }

    public static synchronized void set(ProjectorFeatureConfig config) {
        JsonConfigFile.write("ponderer-projector.json", config);
        current = config;
    }
}
