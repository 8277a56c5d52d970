// Stand-in for the game's Language: the current translation table; the start injects one filled from the lang files.
package net.minecraft.locale;

import java.util.Map;

public abstract class Language {
    public static final String DEFAULT = "en_us";

    private static volatile Language instance = ofMap(Map.of());

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    // Not in the game: builds a table from a key -> text map (the start's hook for the loaded lang files).
    public static Language ofMap(Map<String, String> entries) {
        Map<String, String> table = Map.copyOf(entries);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return table.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }
        };
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();
}
