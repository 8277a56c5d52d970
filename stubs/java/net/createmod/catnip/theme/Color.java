// Stand-in for catnip's Color: an ARGB colour value with mixing.
package net.createmod.catnip.theme;

import net.createmod.catnip.data.Couple;

public class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF, true);
    public static final Color BLACK = new Color(0xFF000000, true);

    private final int value;

    public Color(int rgb) {
        this(0xFF000000 | rgb, true);
    }

    public Color(int argb, boolean hasAlpha) {
        this.value = hasAlpha ? argb : 0xFF000000 | argb;
    }

    public Color(int r, int g, int b, int a) {
        this.value = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    public int getRGB() {
        return value;
    }

    public int getRed() {
        return value >> 16 & 0xFF;
    }

    public int getGreen() {
        return value >> 8 & 0xFF;
    }

    public int getBlue() {
        return value & 0xFF;
    }

    public int getAlpha() {
        return value >>> 24;
    }

    /**
     * Always returns a new Color and leaves this one unchanged; catnip's Color changes and returns
     * this instance unless it was made immutable.
     */
    public Color setAlpha(float alpha) {
        return new Color(getRed(), getGreen(), getBlue(), Math.round(alpha * 255));
    }

    public static Color mixColors(Color c1, Color c2, float w) {
        return new Color(mix(c1.getRed(), c2.getRed(), w), mix(c1.getGreen(), c2.getGreen(), w),
                mix(c1.getBlue(), c2.getBlue(), w), mix(c1.getAlpha(), c2.getAlpha(), w));
    }

    public static Color mixColors(Couple<Color> colors, float w) {
        return mixColors(colors.getFirst(), colors.getSecond(), w);
    }

    private static int mix(int a, int b, float w) {
        return Math.round(a + (b - a) * w);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
