package com.cytadex.ponderer.interfaces.sandbox;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_638;

/**
 * Finds far coordinates that real entities and players cannot collide with.
 */
public final class SandboxCoordinates {

    private static final int FAR = 29_000_000;
    private static final int STEP = 4096;
    private static final int CANDIDATES = 16;

    private SandboxCoordinates() {
    }

    /**
     * A far sandbox origin where neither the origin's chunk nor the chunk
     * 16 blocks further along both axes is loaded in the real level; null
     * when every candidate is loaded.
     */
    @Nullable
    public static class_2338 pickOrigin(class_638 realLevel) {
        // Stay in the normal vertical range.
        int y = class_3532.method_15340(64, realLevel.method_31607() + 8, realLevel.method_31600() - 16);
        for (int i = 0; i < CANDIDATES; i++) {
            int sign = ((i & 1) == 0) ? 1 : -1;
            // i=0 gives (29000000, 29000000), i=1 (-29000000, 29000000), i=2 (28995904,
            // -29000000); x moves 4096 inward every two candidates, z every four.
            int x = sign * (FAR - (i / 2) * STEP);
            int z = ((i & 2) == 0) ? (FAR - (i / 4) * STEP) : -(FAR - (i / 4) * STEP);
            // Both the origin's chunk and the one at x+16, z+16 must be unloaded, otherwise the
            // next candidate is tried.
            if (!isLoaded(realLevel, x, z) && !isLoaded(realLevel, x + 16, z + 16)) {
                return new class_2338(x, y, z);
            }
        }
        return null;
    }

    public static boolean isLoaded(class_638 realLevel, int blockX, int blockZ) {
        return realLevel.method_2935()
                .method_12123(class_4076.method_18675(blockX), class_4076.method_18675(blockZ));
    }
}
