package com.cytadex.ponderer.compat.jei;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.material.Fluid;

/** Static bridge to JEI's ingredients. No JEI bridge is built here, so JEI counts as absent. */
public final class JeiCompat {
    private JeiCompat() {
    }

    public static boolean isAvailable() {
        return false;
    }

    public static @Nullable ScreenElement createFluidIngredientElement(Fluid fluid, int amount) {
        return null;
    }

    public static @Nullable ScreenElement resolveIngredientById(String id) {
        return null;
    }

    public static @Nullable ScreenElement resolveIngredientById(String id, String kind) {
        return null;
    }

    /** Draws JEI's tooltip for the ingredient; false (nothing drawn) while JEI is absent. */
    public static boolean renderIngredientTooltip(@Nullable ScreenElement ingredient, GuiGraphics graphics, int mouseX, int mouseY) {
        return false;
    }

    /** Hint on how to show JEI's hidden ingredient list; null while JEI is absent. */
    public static @Nullable String getIngredientListVisibilityHint() {
        return null;
    }
}
