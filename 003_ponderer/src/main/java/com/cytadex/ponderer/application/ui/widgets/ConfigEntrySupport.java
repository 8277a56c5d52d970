package com.cytadex.ponderer.application.ui.widgets;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.neoforged.neoforge.common.ModConfigSpec;

/** What the config entries need of a config value: its path, annotations, unit and pending value. */
public final class ConfigEntrySupport {
    private static final String UNIT_PREFIX = "Unit:";

    private ConfigEntrySupport() {
    }

    public record Metadata(String path, Map<String, String> annotations, @Nullable String unit) {
    }

    /** The path joins the value's path with dots; a comment line "Unit: s" gives the unit. */
    public static Metadata metadataOf(ModConfigSpec.ConfigValue<?> value, ModConfigSpec.ValueSpec spec) {
        String unit = null;
        if (spec.getComment() != null) {
            for (String line : spec.getComment().split("\n")) {
                if (line.trim().startsWith(UNIT_PREFIX)) unit = line.trim().substring(UNIT_PREFIX.length()).trim();
            }
        }
        return new Metadata(String.join(".", value.getPath()), new HashMap<>(), unit);
    }

    /** The value a config screen shows: its pending change if there is one, else the stored value. */
    @SuppressWarnings("unchecked")
    public static <T> T currentValue(Metadata metadata, ModConfigSpec.ConfigValue<T> value) {
        ConfigHelper.ConfigChange change = ConfigHelper.changes.get(metadata.path());
        return change != null ? (T) change.value() : value.get();
    }
}
