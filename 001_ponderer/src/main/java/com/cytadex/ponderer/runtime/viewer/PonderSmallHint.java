/*
 * Draws small centred hint text in the footer, scaled so that a reference hint has the same width
 * as Ponder's Slow Text label, and gives the height of the row below the Slow Text button that
 * other widgets lay out against. The reference is the text-progress hint that matches the current
 * preference, so the scale changes when that preference changes.
 */
package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.runtime.api.PlaybackPreferences;
import com.cytadex.ponderer.runtime.mixin.PonderUIAccessor;

import net.createmod.ponder.Ponder;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Renders small centered footer hints, scaled so that the reference hint is as
 * wide as Ponder's Slow Text label.
 */
public final class PonderSmallHint {

    private PonderSmallHint() {
    }

    private static float getScale() {
        class_327 font = class_310.method_1551().field_1772;
        class_2561 slow = Ponder.lang().translate("ui.slow_text").component();
        class_2561 reference = class_2561.method_43471(PlaybackPreferences.textProgress()
                ? "ponderer.ui.text_progress.default_off_hint"
                : "ponderer.ui.text_progress.default_on_hint");
        // Ratio of the two widths with the divisor held at least 1, so a zero-width reference
        // cannot divide by zero; e.g. 60 px against 120 px gives 0.5.
        return (float) font.method_27525(slow) / Math.max(1, font.method_27525(reference));
    }

    /** Row below the real Slow Text button; fall back to one line of text. */
    public static int getRowHeight(PonderUI ponder) {
        PonderButton button = ((PonderUIAccessor) ponder).ponderer$getSlowMode();
        // Without the button, one line of font height is used.
        if (button == null)
            return class_310.method_1551().field_1772.field_2000;
        // Space from 4 px below the button down to 16 px above the screen bottom; e.g. screen
        // height 260, button top 200 and height 20 give 260 - 16 - 224 = 20.
        return ponder.field_22790 - 16 - (button.method_46427() + button.method_25364() + 4);
    }

    public static void render(class_332 graphics, class_2561 hint, int centerX, float top, float bottom, int color) {
        class_327 font = class_310.method_1551().field_1772;
        float scale = getScale();
        // Centres the scaled line height between top and bottom; the pose then moves to that point
        // at z 500 and scales there, so the text is drawn centred at the origin.
        float hintY = top + (bottom - top - font.field_2000 * scale) / 2;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX, hintY, 500);
        graphics.method_51448().method_22905(scale, scale, 1);
        graphics.method_27534(font, hint, 0, 0, color);
        graphics.method_51448().method_22909();
    }
}
