package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.Config;

import net.minecraft.client.Minecraft;

/**
 * The editor's own GUI scale (config editorUiScale): "native" keeps the game's scale, "default"
 * takes the largest scale the window allows, and a number is that scale, capped at the largest.
 * The editor's screens apply it while open and give the game's scale back when they close.
 */
public final class PondererUiScaling {
    /** The game's scale while an editor scale is applied; 0 when none is. */
    private static double nativeScale;

    private PondererUiScaling() {
    }

    public static int computeTargetScale(Minecraft mc, String value) {
        int maxScale = mc.getWindow().calculateScale(0, mc.isEnforceUnicode());
        if ("native".equals(value)) return (int) (nativeScale != 0 ? nativeScale : mc.getWindow().getGuiScale());
        if ("default".equals(value)) return maxScale;
        try {
            return Math.max(1, Math.min(maxScale, Integer.parseInt(value.trim())));
        } catch (NumberFormatException invalid) {
            return maxScale;
        }
    }

    /** Sets the window to the editor's scale, remembering the game's; "native" changes nothing. */
    public static void applyEditorScale(Minecraft mc) {
        String value = Config.EDITOR_UI_SCALE.get();
        if ("native".equals(value)) {
            restoreNativeScale(mc);
            return;
        }
        int target = computeTargetScale(mc, value);
        if (nativeScale == 0) nativeScale = mc.getWindow().getGuiScale();
        mc.getWindow().setGuiScale(target);
    }

    public static void restoreNativeScale(Minecraft mc) {
        if (nativeScale == 0) return;
        mc.getWindow().setGuiScale(nativeScale);
        nativeScale = 0;
    }
}
