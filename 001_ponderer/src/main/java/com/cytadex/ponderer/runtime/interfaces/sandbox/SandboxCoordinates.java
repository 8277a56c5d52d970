package com.cytadex.ponderer.runtime.interfaces.sandbox;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_638;

/**
 * Coordinate assignment for sandbox levels.
 *
 * <p>Origins are picked near the edge of the world, away from chunks the
 * real level has loaded.
 */
public final class SandboxCoordinates {
    /** Distance of the first candidate origins from the world centre. */
    private static final int FAR = 29_000_000;

    /** Spacing between successive grid origins. */
    private static final int STEP = 4096;

    /** Candidate origins before giving up. */
    private static final int CANDIDATES = 16;

    private SandboxCoordinates() {
    }

    /**
     * Pick an origin whose chunk, and the chunk diagonally next to it, are not
     * loaded on the real level. {@code null} means every candidate collides.
     */
    @Nullable
    public static class_2338 pickOrigin(class_638 realLevel) {
        // The height is 64, kept at least 8 above the level's bottom and 16 below its top.
        int y = class_3532.method_15340(64, realLevel.method_31607() + 8, realLevel.method_31600() - 16);
        for (int i = 0; i < CANDIDATES; i++) {
            // i=0 gives (29,000,000, 29,000,000), i=1 gives (-29,000,000, 29,000,000), i=2 gives
            // (28,995,904, -29,000,000), and i=4 gives (28,991,808, 28,995,904).
            int sign = (i & 1) == 0 ? 1 : -1;
            int x = sign * (FAR - (i / 2) * STEP);
            int z = (i & 2) == 0 ? FAR - (i / 4) * STEP : -(FAR - (i / 4) * STEP);
            // Checking the block 16 further on both axes also covers the diagonally adjacent
            // chunk.
            if (isLoaded(realLevel, x, z) || isLoaded(realLevel, x + 16, z + 16)) {
                continue;
            }
            return new class_2338(x, y, z);
        }
        return null;
    }

    /** Whether the real level's chunk source holds the chunk containing the block. */
    public static boolean isLoaded(class_638 realLevel, int blockX, int blockZ) {
        return realLevel.method_2935().method_12123(
                class_4076.method_18675(blockX), class_4076.method_18675(blockZ));
    }
}
