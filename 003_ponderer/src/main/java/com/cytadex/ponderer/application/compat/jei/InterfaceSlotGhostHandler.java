/*
 * Supplies JEI ghost-drop targets that record a slot binding in InterfaceSlotEditState while
 * interface slot editing is active. These targets never place an item. getTargetsTyped checks the
 * edit state and requires a non-blank ingredient descriptor. createTargets then builds one 16x16
 * target per active menu slot. When the screen is hosted in a sandbox session, each target is
 * clipped and mapped through that session. Each drop checks the session again when it completes,
 * because it can be destroyed or change owner during the drag.
 */
package com.cytadex.ponderer.application.compat.jei;

import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.DslScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** JEI bridge for Ponderer's interface-authoring mode. */
public class InterfaceSlotGhostHandler<T extends AbstractContainerScreen<?>>
    implements IGhostIngredientHandler<T> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart) {
        // When editing is inactive JEI gets no targets from this handler, so ordinary
        // drag-and-drop is untouched.
        if (!InterfaceSlotEditState.isActive()) {
            return List.of();
        }

        JeiCompat.IngredientDescriptor descriptor = JeiCompat.resolveIngredientDescriptor(ingredient);
        if (descriptor == null || descriptor.id() == null || descriptor.id().isBlank()) {
            return List.of();
        }

        return createTargets(gui, descriptor, ingredient);
    }

    /**
     * Shared target builder — also used by {@code PonderUiGhostHandler} to enable JEI ghost
     * drag-and-drop within the PonderUI preview area during interface capture.
     */
    static <I> List<Target<I>> createTargets(AbstractContainerScreen<?> gui, JeiCompat.IngredientDescriptor descriptor, ITypedIngredient<I> ingredient) {
        Optional<ItemStack> stackOpt = ingredient.getItemStack();
        // An ingredient that has an item stack must convert to a binding through bindingFromStack.
        // If that yields null, the ingredient is rejected outright rather than built from the
        // descriptor.
        DslScene.InterfaceSlotBinding droppedBinding = stackOpt
            .map(InterfaceSlotEditState::bindingFromStack)
            .orElse(null);
        if (droppedBinding == null) {
            if (stackOpt.isPresent()) {
                return List.of();
            }
            // Ingredients with no item stack get a binding made from the descriptor's id and kind,
            // with 0 as the first value.
            droppedBinding = new DslScene.InterfaceSlotBinding(
                0,
                descriptor.id(),
                descriptor.kind()
            );
        }

        InterfaceSlotOverlayRenderer.ContainerBounds bounds =
            InterfaceSlotOverlayRenderer.readContainerBounds(gui);
        List<Target<I>> targets = new ArrayList<>();
        // A null session means a native screen, whose coordinates are used unchanged. A session
        // that the edit state does not own yields no targets at all.
        SandboxSession session = InterfaceHost.sessionForNative(gui);
        if (session != null && !InterfaceSlotEditState.ownsSession(session)) {
            return List.of();
        }
        NonNullList<Slot> slots = gui.getMenu().slots;
        for (int i = 0; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (!slot.isActive()) continue;
            // Slot x/y are relative to the container origin. Example: bounds left 100, top 40 and
            // slot (8, 18) give a target at (108, 58), sized 16x16.
            Rect2i area = new Rect2i(bounds.left() + slot.x, bounds.top() + slot.y, 16, 16);
            if (session != null) {
                // A slot not exposed in the session view is not a valid ghost-drop target.
                if (!InterfaceHost.isSlotExposed(session, area.getX(), area.getY(),
                    area.getWidth(), area.getHeight())) {
                    continue;
                }
                // r holds the mapped x, y, width and height in screen space. It replaces the
                // container-space area, so JEI sees where the slot is actually drawn.
                int[] r = InterfaceHost.toScreenRect(session, area.getX(), area.getY(),
                    area.getWidth(), area.getHeight());
                area = new Rect2i(r[0], r[1], r[2], r[3]);
            }
            // Final copies let the anonymous Target capture this iteration's area, index and
            // binding.
            final Rect2i targetArea = area;
            final int finalSlotIndex = i;
            final DslScene.InterfaceSlotBinding binding = droppedBinding;
            targets.add(new Target<>() {
                @Override
                public Rect2i getArea() {
                    return targetArea;
                }

                @Override
                public void accept(I ignored) {
                    // Drops on a session that was destroyed or lost ownership after the drag
                    // started are silently ignored.
                    if (session != null && (session.isDestroyed()
                        || !InterfaceSlotEditState.ownsSession(session))) {
                        return;
                    }
                    // Stores the menu slot index and the slot's container-relative position, not
                    // the mapped screen rect.
                    InterfaceSlotEditState.putBinding(finalSlotIndex, slot.x, slot.y, binding);
                }
            });
        }
        return targets;
    }

    @Override
    public boolean shouldHighlightTargets() {
        return false;
    }

    @Override
    public void onComplete() {
    }
}
