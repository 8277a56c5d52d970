/*
 * Turns the ingredient targets a screen declares into JEI drop targets. Each target resolves the
 * dragged ingredient to an id according to its mode. A drop writes that id into the target's field
 * and, for item stacks, also notifies the screen.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.ui.IdFieldMode;
import com.cytadex.ponderer.ui.JeiAwareScreen;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.class_437;
import net.minecraft.class_768;

/**
 * JEI ghost ingredient handler for Ponderer custom screens. Screens implementing
 * {@link JeiAwareScreen} declare their ingredient targets via {@link
 * JeiAwareScreen#getJeiIngredientTargets()}.
 */
public class JeiAwareGhostHandler<T extends class_437 & JeiAwareScreen>
        implements IGhostIngredientHandler<T> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        for (var target : gui.getJeiIngredientTargets()) {
            // INGREDIENT mode resolves any JEI ingredient type; other modes only accept item
            // stacks, so other ingredients give null.
            String id = target.mode() == IdFieldMode.INGREDIENT
                    ? JeiIngredientHelper.resolveId(ingredient)
                    : ingredient.getItemStack()
                    .map(target.mode()::resolveItemId)
                    .orElse(null);
            // Targets with no resolvable id are left out, so JEI offers no drop area there.
            if (id == null) continue;
            targets.add(new Target<>() {
                @Override public class_768 getArea() { return target.area(); }
                @Override public void accept(I ing) {
                    // The id written is the one resolved when the targets were built.
                    target.field().method_1852(id);
                    ingredient.getItemStack().ifPresent(stack -> gui.onJeiItemDropped(target.field(), stack));
                }
            });
        }
        return targets;
    }

    public void onComplete() {}
}
