// Stand-in for the game's LanguageManager: the selected language code (e.g. "en_us").
package net.minecraft.client.resources.language;

import java.util.Locale;

public class LanguageManager {
    public static final String DEFAULT_LANGUAGE_CODE = "en_us";

    private String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getSelected() {
        return currentCode;
    }

    public void setSelected(String code) {
        this.currentCode = code.toLowerCase(Locale.ROOT);
    }
}
