/*
 * Contract for screens that accept JEI ingredient drops: it lists the target fields with their
 * mode and area, gets a callback for each dropped stack and reports the GUI rectangle.
 */
package com.cytadex.ponderer.application.ui;

import java.util.List;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

public interface JeiAwareScreen {

    record IngredientTarget(HintableTextFieldWidget field, IdFieldMode mode, Rect2i area) {}

    List<IngredientTarget> getJeiIngredientTargets();

    default void onJeiItemDropped(HintableTextFieldWidget field, ItemStack stack) {}

    int getGuiLeft();
    int getGuiTop();
    int getGuiWidth();
    int getGuiHeight();
}
