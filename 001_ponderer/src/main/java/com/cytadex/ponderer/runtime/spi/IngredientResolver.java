package com.cytadex.ponderer.runtime.spi;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.class_3611;

/**
 * Strategy for rendering ingredients that depend on optional subsystems, such as
 * fluid quantities and non-item ingredient ids. The {@link #NONE} default resolves
 * nothing, so callers fall back to their own rendering.
 */
public interface IngredientResolver {

    /** True when this resolver has a backend available. */
    default boolean isAvailable() {
        // Resolvers are unavailable unless they override this.
        return false;
    }

    /** A fluid element for {@code fluid} at {@code amountMb}, or {@code null} for a fallback. */
    @Nullable
    default ScreenElement fluid(class_3611 fluid, int amountMb) {
        // Returning null here means the caller draws the fluid itself.
        return null;
    }

    /** A renderable element for a non-item ingredient id, or {@code null}. */
    @Nullable
    default ScreenElement resolve(String id) {
        return null;
    }

    /** Kind-aware resolve (e.g. {@code "fluid"}); defaults to {@link #resolve(String)}. */
    @Nullable
    default ScreenElement resolve(String id, String kind) {
        // The kind is ignored by default. Override this overload to tell kinds apart for ids that
        // could be read more than one way.
        return resolve(id);
    }

    /** No-op resolver: everything falls back to the caller's rendering. */
    IngredientResolver NONE = new IngredientResolver() {};
}
