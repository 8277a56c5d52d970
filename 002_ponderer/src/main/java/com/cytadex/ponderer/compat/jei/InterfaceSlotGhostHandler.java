package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ui.InterfaceSlotEditState;
import com.cytadex.ponderer.ui.InterfaceSlotOverlayRenderer;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.class_1735;
import net.minecraft.class_2371;
import net.minecraft.class_465;
import net.minecraft.class_768;

/**
 * JEI ghost ingredient handler for InterfaceSlot bind-mode.
 * When JEI renders ingredients over a ContainerScreen and the user drags one
 * onto an active container slot, this handler writes the ingredient's id into the
 * InterfaceSlotEditState binding map rather than inserting a real itemstack.
 *
 * Returns no targets when {@link InterfaceSlotEditState#isActive()} is false.
 */
public class InterfaceSlotGhostHandler<T extends class_465<?>> implements IGhostIngredientHandler<T> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart) {
        // Outside bind mode, no slot accepts a dropped ingredient.
        if (!InterfaceSlotEditState.isActive()) return List.of();

        JeiCompat.IngredientDescriptor desc = JeiCompat.resolveIngredientDescriptor(ingredient);
        // An ingredient without a usable id cannot be bound.
        if (desc == null || desc.id() == null || desc.id().isBlank()) return List.of();

        return createTargets(gui, desc, ingredient);
    }

    /**
     * Builds one 16x16 target per active slot, placed at the container origin plus the slot
     * offset. For example, a left edge of 100 and a slot x of 8 give an area x of 108.
     */
    static <I> List<Target<I>> createTargets(class_465<?> gui, JeiCompat.IngredientDescriptor desc, ITypedIngredient<I> ingredient) {
        DslScene.InterfaceSlotBinding binding = ingredient.getItemStack()
                .map(InterfaceSlotEditState::bindingFromStack)
                .orElse(null);
        // An item stack that yields no binding gets no targets. Only non-item ingredients fall
        // back to a binding built from the descriptor's id and kind.
        if (binding == null) {
            if (ingredient.getItemStack().isPresent()) return List.of();
            binding = new DslScene.InterfaceSlotBinding(
                    0, desc.id(), desc.kind());
        }
        final DslScene.InterfaceSlotBinding droppedBinding = binding;

        InterfaceSlotOverlayRenderer.ContainerBounds cb =
                InterfaceSlotOverlayRenderer.readContainerBounds(gui);

        // Each active container slot is a potential ghost target. The slot's
        // x/y (field_7873/field_7872) are relative to the container's left/top.
        List<Target<I>> targets = new ArrayList<>();
        class_2371<class_1735> slots = gui.method_17577().field_7761;
        for (int si = 0; si < slots.size(); si++) {
            // Captured per target, so a drop records the slot index that the target was built for.
            final int finalSlotIndex = si;
            class_1735 slot = slots.get(finalSlotIndex);
            // Inactive slots get no target.
            if (!slot.method_7682()) continue;
            class_768 area = new class_768(
                    cb.left() + slot.field_7873,
                    cb.top() + slot.field_7872,
                    16, 16);
            targets.add(new Target<I>() {
                @Override public class_768 getArea() { return area; }
                // The dropped argument is ignored, and the binding computed when the targets were
                // built is stored instead.
                @Override public void accept(I ingredient) {
                    InterfaceSlotEditState.putBinding(finalSlotIndex,
                            slot.field_7873, slot.field_7872,
                            droppedBinding);
                }
            });
        }
        return targets;
    }

    /** No ghost highlight. */
    public boolean shouldHighlightTargets() { return false; }

    /** Nothing to clean up. */
    public void onComplete() {}
}
