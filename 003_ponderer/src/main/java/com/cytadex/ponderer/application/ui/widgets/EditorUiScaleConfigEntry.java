/*
 * Mod-config button that cycles the editor UI scale setting through "native", then 1, 2 and so on
 * up to the largest scale the window allows, then back to "native". The metadata is built once in
 * the constructor and captured by both the click and label lambdas. Its path and annotations are
 * also copied onto the entry so config helpers can address it.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.application.ui.PondererUiScaling;
import com.cytadex.ponderer.support.ui.UIText;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.minecraft.client.Minecraft;

public class EditorUiScaleConfigEntry extends ButtonListEntry {
    public EditorUiScaleConfigEntry() {
        this(ConfigEntrySupport.metadataOf(Config.EDITOR_UI_SCALE, Config.EDITOR_UI_SCALE.getSpec()));
    }

    private EditorUiScaleConfigEntry(ConfigEntrySupport.Metadata metadata) {
        super("ponderer.ui.mod_config.editor_ui_scale",
                "ponderer.ui.mod_config.editor_ui_scale.tooltip",
                () -> cycleValue(metadata),
                () -> currentLabel(metadata));

        this.path = metadata.path();
        this.annotations.putAll(metadata.annotations());
    }

    private static void cycleValue(ConfigEntrySupport.Metadata metadata) {
        var mc = Minecraft.getInstance();
        var value = ConfigEntrySupport.currentValue(metadata, Config.EDITOR_UI_SCALE);
        // "native" counts as 0, so the next click goes to 1. "default" counts as the computed
        // target scale.
        var current = "native".equals(value) ? 0 : numericScale(mc, value);
        // A requested scale of 0 makes calculateScale return the largest scale that fits the
        // window. With a maximum of 4, a current value of 4 wraps to "native" and 2 becomes "3".
        var maxScale = mc.getWindow().calculateScale(0, mc.isEnforceUnicode());
        var next = current >= maxScale ? "native" : Integer.toString(current + 1);
        ConfigHelper.setValue(metadata.path(), Config.EDITOR_UI_SCALE, next, metadata.annotations());
    }

    private static String currentLabel(ConfigEntrySupport.Metadata metadata) {
        var value = ConfigEntrySupport.currentValue(metadata, Config.EDITOR_UI_SCALE);
        return "native".equals(value)
                ? UIText.of("ponderer.ui.mod_config.editor_ui_scale.native")
                : Integer.toString(numericScale(Minecraft.getInstance(), value));
    }

    private static int numericScale(Minecraft mc, String value) {
        // Any value other than "native" or "default" is parsed as an integer.
        return "default".equals(value)
                ? PondererUiScaling.computeTargetScale(mc, value)
                : Integer.parseInt(value);
    }
}
