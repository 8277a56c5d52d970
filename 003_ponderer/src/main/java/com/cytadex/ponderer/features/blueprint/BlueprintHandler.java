package com.cytadex.ponderer.features.blueprint;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Client side of the blueprint: the area being selected in the world, and the prompt the client
 * installs to be opened for it.
 */
public final class BlueprintHandler {
    private static Runnable prompt = () -> {
    };
    @Nullable
    private static BlockPos firstCorner;
    @Nullable
    private static BlockPos secondCorner;

    private BlueprintHandler() {
    }

    /** Replaces the prompt opener; a no-op opener turns the prompt off. */
    public static void installPrompt(Runnable opener) {
        prompt = Objects.requireNonNull(opener);
    }

    /** The selection lies in the world being left, so it is dropped. */
    public static void resetSession() {
        firstCorner = null;
        secondCorner = null;
    }
}
