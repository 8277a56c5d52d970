/*
 * Gives JEI a drop target for each ingredient field that a JEI-aware screen exposes. When the mode
 * is INGREDIENT, the id comes from JeiCompat. In every other mode the id is taken from the item
 * stack through the mode's resolveItemId. A drop writes the id into the field, and when the
 * ingredient is an item it also passes the stack to the screen's onJeiItemDropped.
 */
package com.cytadex.ponderer.application.compat.jei;

import com.cytadex.ponderer.application.ui.IdFieldMode;
import com.cytadex.ponderer.application.ui.JeiAwareScreen;
import com.cytadex.ponderer.compat.jei.JeiCompat;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

public class JeiAwareGhostHandler<T extends Screen & JeiAwareScreen> implements IGhostIngredientHandler<T> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        for (JeiAwareScreen.IngredientTarget target : gui.getJeiIngredientTargets()) {
            String id = target.mode() == IdFieldMode.INGREDIENT
                ? JeiCompat.resolveIngredientId(ingredient)
                : ingredient.getItemStack().map(target.mode()::resolveItemId).orElse(null);
            // Fields whose mode cannot produce an id for this ingredient, such as an item-only
            // mode with a non-item ingredient, offer no target.
            if (id == null) continue;
            targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return target.area();
                }

                @Override
                public void accept(I ing) {
                    // The id is resolved once, when targets are built, and reused at drop time.
                    target.field().setValue(id);
                    ingredient.getItemStack().ifPresent(s ->
                        gui.onJeiItemDropped(target.field(), s));
                }
            });
        }
        return targets;
    }

    @Override
    public void onComplete() {
    }
}
