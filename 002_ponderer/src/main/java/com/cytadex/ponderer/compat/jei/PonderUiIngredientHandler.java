/*
 * Lets JEI resolve the item under the mouse in a sandbox session's screen. It takes the session
 * for the current screen, the hovered slot from InterfacePlatform and the session's guiRect, and
 * returns a copy of that slot's stack with a 16x16 area at the guiRect origin plus the slot
 * offset. When the JEI runtime, session screen, rect, slot or stack is missing, it returns
 * nothing.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_768;

/**
 * Makes the sandbox GUI shown over a PonderUI an ingredient source for JEI:
 * the item in the hovered slot can be looked up with JEI's recipe keys.
 */
public class PonderUiIngredientHandler implements IGlobalGuiHandler {

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(double mouseX, double mouseY) {
        IJeiRuntime runtime = PondererJeiPlugin.getRuntime();
        // The session is looked up for whichever screen is open at call time, so this global
        // handler answers only while that screen has a sandbox session.
        SandboxSession session = InterfaceHost.sessionFor(class_310.method_1551().field_1755);
        class_437 screen = session == null ? null : session.currentScreen();
        int[] sandboxRect = session == null ? null : session.guiRect();
        if (runtime == null || screen == null || sandboxRect == null) return Optional.empty();

        class_1735 slot = InterfacePlatform.get().hoveredSlot(screen);
        // A hovered slot holding a stack for which method_7960 is true gives nothing to look up.
        if (slot == null || slot.method_7677().method_7960()) return Optional.empty();

        class_1799 stack = slot.method_7677().method_7972();
        // Same slot-to-screen mapping as the ghost targets: guiRect origin plus the slot offset,
        // 16 pixels square.
        class_768 area = new class_768(sandboxRect[0] + slot.field_7873, sandboxRect[1] + slot.field_7872, 16, 16);
        // The map widens the typed Optional to the wildcard type the interface method returns.
        return runtime.getIngredientManager()
                .createClickableIngredient(VanillaTypes.ITEM_STACK, stack, area, false)
                .map(c -> c);
    }
}
