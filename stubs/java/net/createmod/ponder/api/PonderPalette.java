// Stand-in for Ponder's PonderPalette: the named colours of scene overlays.
package net.createmod.ponder.api;

import net.createmod.catnip.theme.Color;

public enum PonderPalette {
    WHITE(0xFF_eeeeee), BLACK(0xFF_221111), RED(0xFF_ff5d6c), GREEN(0xFF_8cba51), BLUE(0xFF_5f6caf),
    SLOW(0xFF_22ff22), MEDIUM(0xFF_0084ff), FAST(0xFF_ff55ff), INPUT(0xFF_7fcde0), OUTPUT(0xFF_ddc166);

    private final Color color;

    PonderPalette(int argb) {
        this.color = new Color(argb, true);
    }

    public int getColor() {
        return color.getRGB();
    }

    public Color getColorObject() {
        return color;
    }
}
