package com.cytadex.ponderer.features.blueprint;

import com.cytadex.ponderer.feedback.WorldFeedback;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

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

    /**
     * A use of the blueprint on a block: the first use (or one after a finished selection) starts a new area at the
     * block, the second closes it there and opens the prompt for it.
     */
    public static void select(BlockPos pos) {
        if (firstCorner == null || secondCorner != null) {
            firstCorner = pos.immutable();
            secondCorner = null;
            WorldFeedback.hint("blueprint", Component.translatable("ponderer.blueprint.first_corner",
                    pos.getX(), pos.getY(), pos.getZ()), 50, 60);
        } else {
            secondCorner = pos.immutable();
            WorldFeedback.clear("blueprint");
            prompt.run();
        }
    }

    /** The corners of the finished selection, lowest first, or null while none is finished. */
    @Nullable
    public static BlockPos[] area() {
        if (firstCorner == null || secondCorner == null) {
            return null;
        }
        return new BlockPos[]{
                new BlockPos(Math.min(firstCorner.getX(), secondCorner.getX()), Math.min(firstCorner.getY(), secondCorner.getY()),
                        Math.min(firstCorner.getZ(), secondCorner.getZ())),
                new BlockPos(Math.max(firstCorner.getX(), secondCorner.getX()), Math.max(firstCorner.getY(), secondCorner.getY()),
                        Math.max(firstCorner.getZ(), secondCorner.getZ()))};
    }

    /** The selection lies in the world being left, so it is dropped. */
    public static void resetSession() {
        firstCorner = null;
        secondCorner = null;
    }
}
