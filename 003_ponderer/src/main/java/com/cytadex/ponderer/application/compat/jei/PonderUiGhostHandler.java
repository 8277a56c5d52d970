/*
 * Builds JEI ghost-drop targets for every sandbox session hosted on a PonderUI screen and joins
 * the per-session lists. A session only contributes when it shows a container screen. While
 * interface slot editing is active, sessions owned by the edit state get binding targets from
 * InterfaceSlotGhostHandler.createTargets. Otherwise, a session that is taking input gets targets
 * that place a copy of the dragged stack into accepting slots through SessionOps. In that second
 * mode each target checks the session and input mode again when the drop completes.
 */
package com.cytadex.ponderer.application.compat.jei;

import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Handles JEI ghost drag-and-drop onto the interface sessions shown in PonderUI.
 * Each session resolves its own GUI bounds on the shared PonderUI screen.
 */
public class PonderUiGhostHandler implements IGhostIngredientHandler<PonderUI> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(PonderUI gui, ITypedIngredient<I> ingredient, boolean doStart) {
        List<Target<I>> targets = new ArrayList<>();
        for (SandboxSession session : InterfaceHost.sessionsFor(gui)) {
            targets.addAll(targetsFor(session, ingredient));
        }
        return targets;
    }

    private <I> List<Target<I>> targetsFor(SandboxSession session,
                                           ITypedIngredient<I> ingredient) {
        // A null session or any screen that is not a container screen yields an empty list.
        var screen = session == null ? null : session.currentScreen();
        if (screen instanceof AbstractContainerScreen<?> gui) {
            // Interface capture owns ghost interaction; otherwise dropped items are
            // placed into slots while the session takes input.
            if (InterfaceSlotEditState.isActive()) {
                JeiCompat.IngredientDescriptor descriptor =
                    JeiCompat.resolveIngredientDescriptor(ingredient);
                // createTargets does not check the descriptor itself, so an unusable ingredient is
                // rejected here first.
                if (descriptor == null || descriptor.id() == null
                    || descriptor.id().isBlank()) {
                    return List.of();
                }
                if (!InterfaceSlotEditState.ownsSession(session)) {
                    return List.of();
                }
                return InterfaceSlotGhostHandler.createTargets(gui, descriptor, ingredient);
            }
            var itemStackOpt = ingredient.getItemStack();
            // Placement needs a non-empty item stack and a session that is currently taking input.
            // Fluids and other non-item ingredients never get placement targets.
            if (!InterfaceHost.isTakingInput(session)
                || itemStackOpt.isEmpty() || itemStackOpt.get().isEmpty()) {
                return List.of();
            }
            // guiRect gives the session's GUI origin, and slot x/y are offset from rect[0] and
            // rect[1]. Without it the slots cannot be positioned, so no targets are made.
            int[] rect = session.guiRect();
            if (rect == null) return List.of();
            // Copied once per drag, and all targets built for that drag share this single copy.
            ItemStack dropped = itemStackOpt.get().copy();
            List<Target<I>> placementTargets = new ArrayList<>();
            NonNullList<Slot> slots = gui.getMenu().slots;
            for (int i = 0; i < slots.size(); i++) {
                Slot slot = slots.get(i);
                // Only active slots that accept the stack become targets.
                if (!slot.isActive() || !slot.mayPlace(dropped)) continue;
                // Clipped slots must not become drop targets.
                if (!InterfaceHost.isSlotExposed(session, rect[0] + slot.x, rect[1] + slot.y, 16, 16)) continue;
                // m is the slot's rect mapped into screen space, as x, y, width and height.
                int[] m = InterfaceHost.toScreenRect(session, rect[0] + slot.x, rect[1] + slot.y, 16, 16);
                Rect2i area = new Rect2i(m[0], m[1], m[2], m[3]);
                // The menu slot index is what placeStack receives.
                final int index = i;
                placementTargets.add(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        return area;
                    }

                    @Override
                    public void accept(I ignored) {
                        // Revalidate the session and input mode when the drop completes.
                        if (!session.isDestroyed() && InterfaceHost.isTakingInput(session)) {
                            SessionOps.placeStack(session, index, dropped);
                        }
                    }
                });
            }
            return placementTargets;
        }
        return List.of();
    }

    @Override
    public boolean shouldHighlightTargets() {
        // Targets are highlighted only outside interface capture.
        return !InterfaceSlotEditState.isActive();
    }

    @Override
    public void onComplete() {
    }
}
