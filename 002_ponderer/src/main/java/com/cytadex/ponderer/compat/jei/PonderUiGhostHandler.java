/*
 * Supplies JEI drop targets on a PonderUI from two sources, chosen by whether slot editing is
 * active. In edit mode, JeiCompat resolves a descriptor and InterfaceSlotGhostHandler builds the
 * targets. Otherwise, targets appear only while the session takes input: one 16x16 area for each
 * slot in the sandbox screen's menu that passes method_7682 and method_7680 for the dropped stack,
 * placed by offsetting the slot position by the session's guiRect origin. Accepting a target hands
 * the slot index and stack to SessionOps.placeStack. Highlighting is switched off while editing.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.ui.InterfaceSlotEditState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_768;

/**
 * Drag-and-drop support for {@link PonderUI}: dropped ingredients go either to
 * the slot editor or into the slots of the sandbox container GUI.
 */
public class PonderUiGhostHandler implements IGhostIngredientHandler<PonderUI> {

    @Override
    public <I> List<Target<I>> getTargetsTyped(PonderUI gui, ITypedIngredient<I> ingredient, boolean doStart) {
        // With no session the screen stays null, so both instanceof checks below fail and no
        // targets are returned.
        SandboxSession session = InterfaceHost.sessionFor(gui);
        class_437 screen = session == null ? null : session.currentScreen();

        // While slots are being edited, targets come from the slot editor.
        if (InterfaceSlotEditState.isActive()) {
            if (!(screen instanceof class_465<?> abstractContainerScreen)) return List.of();
            var descriptor = JeiCompat.resolveIngredientDescriptor(ingredient);
            // A missing or blank descriptor id yields no edit targets.
            if (descriptor == null || descriptor.id() == null || descriptor.id().isBlank()) return List.of();
            return InterfaceSlotGhostHandler.createTargets(abstractContainerScreen, descriptor, ingredient);
        }

        // Passing this check also proves session is non-null, because screen is null whenever
        // session is.
        if (!(screen instanceof class_465<?> abstractContainerScreen)) return List.of();
        Optional<class_1799> stackOpt = ingredient.getItemStack();
        if (!InterfaceHost.isTakingInput(session) || stackOpt.isEmpty() || stackOpt.get().method_7960()) {
            return List.of();
        }
        int[] sandboxRect = session.guiRect();
        if (sandboxRect == null) return List.of();

        // One copy is taken when targets are built and shared by every target, so accept places
        // this copy rather than whatever ingredient JEI passes in.
        final class_1799 dropped = stackOpt.get().method_7972();
        List<Target<I>> targets = new ArrayList<>();
        class_1703 menu = abstractContainerScreen.method_17577();
        class_2371<class_1735> slotList = menu.field_7761;
        for (int i = 0; i < slotList.size(); i++) {
            class_1735 slot = slotList.get(i);
            if (!slot.method_7682() || !slot.method_7680(dropped)) continue;
            // Example: with a guiRect origin of (100, 40) and a slot at field_7873 = 8, field_7872
            // = 18, the drop area is 16x16 at (108, 58).
            final class_768 area = new class_768(sandboxRect[0] + slot.field_7873, sandboxRect[1] + slot.field_7872, 16, 16);
            // The loop index is the slot's position in field_7761 and is passed to placeStack as
            // the menu slot id.
            final int menuSlotId = i;
            targets.add(new Target<>() {
                @Override
                public class_768 getArea() {
                    return area;
                }

                @Override
                public void accept(I ignoredHere) {
                    SessionOps.placeStack(session, menuSlotId, dropped);
                }
            });
        }
        return targets;
    }

    @Override
    public boolean shouldHighlightTargets() {
        return !InterfaceSlotEditState.isActive();
    }

    @Override
    public void onComplete() {
    }
}
