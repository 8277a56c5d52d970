// Stand-in for catnip's UIRenderHelper: GUI drawing helpers (gradient drawing is a no-op) and the shared text colours.
package net.createmod.catnip.gui;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;

import org.joml.Matrix4f;

public final class UIRenderHelper {
    public static final Couple<Color> COLOR_TEXT = Couple.create(new Color(0xff_eeeeee, true), new Color(0xff_a3a3a3, true));
    public static final Couple<Color> COLOR_TEXT_ACCENT = Couple.create(new Color(0xff_ddeeff, true), new Color(0xff_a0b0c0, true));
    public static final Couple<Color> COLOR_TEXT_STRONG_ACCENT = Couple.create(new Color(0xff_8ab6d6, true), new Color(0xff_6e92ab, true));
    public static final Couple<Color> COLOR_TEXT_DARKER = Couple.create(new Color(0xff_a3a3a3, true), new Color(0xff_808080, true));

    private UIRenderHelper() {
    }

    /**
     * Draws nothing in this stub; catnip's version fills the rectangle with a gradient from color1
     * to color2.
     */
    public static void drawGradientRect(Matrix4f matrix, int z, float left, float top, float right, float bottom,
            Color color1, Color color2) {
    }
}
