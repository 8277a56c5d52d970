package com.cytadex.ponderer.runtime.viewer;

import net.minecraft.util.Mth;

/**
 * Converts between pixels and UI anchor coordinates: u and v are fractions of an interface's
 * width and height, measured from its top-left corner and kept within [0, 1].
 */
public final class UiAnchorCoords {
    private UiAnchorCoords() {}

    /** Pixel x to u. With size 176, x 44 gives 0.25. */
    public static double normalizeX(double pixelX, int size) {
        return normalize(pixelX, size);
    }

    /** Pixel y, counted down from the top edge, to v. */
    public static double normalizeY(double pixelY, int size) {
        return normalize(pixelY, size);
    }

    /** u to a pixel x from the left edge. With size 176, 0.25 gives 44. */
    public static double decodeToPixelX(double u, int size) {
        return Mth.clamp(u, 0, 1) * size;
    }

    /** v to a pixel y from the top edge, the way screens count. */
    public static double decodeToPixelYTopLeft(double v, int size) {
        return Mth.clamp(v, 0, 1) * size;
    }

    private static double normalize(double pixel, int size) {
        // Sizes below one pixel count as one, so an empty rect still gives a finite value.
        return Mth.clamp(pixel / Math.max(1, size), 0, 1);
    }
}
