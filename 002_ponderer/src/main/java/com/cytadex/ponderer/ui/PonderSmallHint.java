/*
 * Draws small hint text scaled so that a reference hint would be exactly as wide as the slow-mode
 * button label. It also reports how much height is left for that row below the button.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.mixin.PonderUIAccessor;

import net.createmod.ponder.Ponder;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Draws a hint scaled to the rendered width of the slow-mode button label.
 */
public final class PonderSmallHint {
    private PonderSmallHint() {
    }

    private static float getScale() {
        class_327 font = class_310.method_1551().field_1772;
        class_2561 label = Ponder.lang().translate("ui.slow_text").component();
        class_2561 referenceHint = class_2561.method_43471(Config.DEFAULT_TEXT_PROGRESS.get()
                ? "ponderer.ui.text_progress.default_off_hint" : "ponderer.ui.text_progress.default_on_hint");
        // Example: a 40-pixel label and a 160-pixel reference hint give 0.25. Math.max keeps an
        // empty reference from dividing by zero, and the reference text depends on
        // DEFAULT_TEXT_PROGRESS.
        return (float) font.method_27525(label) / Math.max(1, font.method_27525(referenceHint));
    }

    public static int getRowHeight(PonderUI ponder) {
        PonderButton button = ((PonderUIAccessor) ponder).ponderer$getSlowMode();
        if (button == null) {
            // Font line height
            return 9;
        }
        // The space between the button's bottom plus 4 and a point 16 above field_22790; for
        // field_22790 240, button y 200 and height 18 this gives 2.
        return ponder.field_22790 - 16 - (button.method_46427() + button.method_25364() + 4);
    }

    public static void render(class_332 graphics, class_2561 hint, int centerX, float top, float bottom, int color) {
        class_327 font = class_310.method_1551().field_1772;
        float scale = getScale();
        float hintY = top + (bottom - top - 9.0F * scale) / 2;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX, hintY, 500);
        graphics.method_51448().method_22905(scale, scale, 1);
        graphics.method_27534(font, hint, 0, 0, color);
        graphics.method_51448().method_22909();
    }
}
