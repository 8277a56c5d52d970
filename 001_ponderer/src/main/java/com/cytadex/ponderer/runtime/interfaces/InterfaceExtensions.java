/*
 * Keeps one static slot each for editing, ingredient and menu extensions, all starting as no-ops.
 * Each install replaces its slot and returns a handle whose close restores the default.
 */
package com.cytadex.ponderer.runtime.interfaces;

import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.InterfaceEditingExtension;
import com.cytadex.ponderer.runtime.spi.InterfaceMenuAdapter;

/** Tiny explicit installation point for Ponderer-owned optional interface behavior. */
public final class InterfaceExtensions {
    private static InterfaceEditingExtension editing = InterfaceEditingExtension.NONE;
    private static IngredientResolver ingredients = IngredientResolver.NONE;
    /**
     * The default menu adapter returns null for any arguments.
     */
    private static InterfaceMenuAdapter menus = (session, descriptor, nextId, report) -> null;

    public static InterfaceMenuAdapter menus() { return menus; }
    public static AutoCloseable installMenus(InterfaceMenuAdapter adapter) {
        menus = adapter;
        // The identity check means closing an older handle after a newer install leaves the newer
        // adapter in place.
        return () -> { if (menus == adapter) menus = (session, descriptor, nextId, report) -> null; };
    }

    private InterfaceExtensions() {}

    public static InterfaceEditingExtension editing() { return editing; }
    public static IngredientResolver ingredients() { return ingredients; }

    public static AutoCloseable installEditing(InterfaceEditingExtension extension) {
        editing = extension;
        // Same restore rule as installMenus, falling back to NONE.
        return () -> { if (editing == extension) editing = InterfaceEditingExtension.NONE; };
    }

    public static AutoCloseable installIngredients(IngredientResolver extension) {
        ingredients = extension;
        // Same restore rule, falling back to IngredientResolver.NONE.
        return () -> { if (ingredients == extension) ingredients = IngredientResolver.NONE; };
    }
}
