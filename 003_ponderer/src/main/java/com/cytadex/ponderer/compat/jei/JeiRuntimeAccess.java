/*
 * Holds the one JEI runtime shared by the compat classes in a static field; install(null) clears
 * it, and every reader then sees no runtime.
 */
package com.cytadex.ponderer.compat.jei;

import javax.annotation.Nullable;

import mezz.jei.api.runtime.IJeiRuntime;

public final class JeiRuntimeAccess {
    private static IJeiRuntime runtime;

    private JeiRuntimeAccess() {
    }

    public static void install(@Nullable IJeiRuntime value) {
        runtime = value;
    }

    @Nullable
    public static IJeiRuntime getRuntime() {
        return runtime;
    }

    /**
     * False when no runtime is installed, so a missing runtime never counts as a hidden list.
     */
    public static boolean isIngredientListNotDisplayed() {
        return runtime != null && !runtime.getIngredientListOverlay().isListDisplayed();
    }
}
