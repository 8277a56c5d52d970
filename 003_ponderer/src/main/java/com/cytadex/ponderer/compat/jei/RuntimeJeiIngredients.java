/*
 * Implements the runtime ingredient resolver by delegating availability, fluid element creation
 * and id lookups, with or without a kind, directly to JeiCompat; the class keeps no state of its
 * own, so instances are interchangeable.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.runtime.spi.IngredientResolver;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.world.level.material.Fluid;

public final class RuntimeJeiIngredients implements IngredientResolver {
    public boolean isAvailable() {
        return JeiCompat.isAvailable();
    }

    public ScreenElement fluid(Fluid fluid, int amount) {
        return JeiCompat.createFluidIngredientElement(fluid, amount);
    }

    public ScreenElement resolve(String id) {
        return JeiCompat.resolveIngredientById(id);
    }

    public ScreenElement resolve(String id, String kind) {
        return JeiCompat.resolveIngredientById(id, kind);
    }
}
