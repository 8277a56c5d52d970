/*
 * Lets a screen list the text fields that accept items dropped from JEI, with their id mode and
 * area, and report its own bounds; by default a drop does nothing.
 */
package com.cytadex.ponderer.ui;

import java.util.List;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;
import net.minecraft.class_1799;
import net.minecraft.class_768;

public interface JeiAwareScreen {

    List<IngredientTarget> getJeiIngredientTargets();

    default void onJeiItemDropped(HintableTextFieldWidget field, class_1799 stack) {
    }

    int getGuiLeft();

    int getGuiTop();

    int getGuiWidth();

    int getGuiHeight();

    record IngredientTarget(HintableTextFieldWidget field, IdFieldMode mode, class_768 area) {
    }
}
