// Stand-in for catnip's ConfigHelper: the config screens' pending value changes, kept by path until the screen saves them.
package net.createmod.catnip.config.ui;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ConfigHelper {
    /** Pending changes by value path; a value set back to the stored one is no change. */
    public static final Map<String, ConfigChange> changes = new HashMap<>();

    private ConfigHelper() {
    }

    public static <T> void setValue(String path, ModConfigSpec.ConfigValue<T> configValue, T value,
            @Nullable Map<String, String> annotations) {
        if (Objects.equals(value, configValue.get())) {
            changes.remove(path);
        } else {
            changes.put(path, new ConfigChange(value, annotations == null ? Map.of() : new HashMap<>(annotations)));
        }
    }

    public record ConfigChange(Object value, Map<String, String> annotations) {
    }
}
