/*
 * Lets JEI's lookup and bookmark keys act on the item under the mouse inside a sandbox session on
 * the current screen. It finds the session at the mouse and asks the platform for the hovered slot
 * on that session's screen. The slot must hold an item, be exposed, and have a mapped screen rect
 * that contains the mouse. Only then does it return a clickable ingredient covering that rect. Any
 * failed check returns Optional.empty().
 */
package com.cytadex.ponderer.application.compat.jei;

import com.cytadex.ponderer.compat.jei.JeiRuntimeAccess;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * JEI bookmark / recipe-lookup for items hovered in interface sessions on the current screen.
 * Only operates over the exposed slot under the mouse.
 */
public class PonderUiIngredientHandler implements IGlobalGuiHandler {

    @Override
    public Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(double mouseX, double mouseY) {
        IJeiRuntime runtime = JeiRuntimeAccess.getRuntime();
        var session = InterfaceHost.sessionAt(Minecraft.getInstance().screen, mouseX, mouseY);
        var screen = session == null ? null : session.currentScreen();
        int[] rect = session == null ? null : session.guiRect();
        // Missing the JEI runtime, a session, its screen or its GUI rect all end the lookup.
        if (runtime == null || screen == null || rect == null) return Optional.empty();

        // Only proceed if there's actually an item slot under the mouse.
        var hoveredSlot = InterfacePlatform.get().hoveredSlot(screen);
        if (hoveredSlot == null || hoveredSlot.getItem().isEmpty()) {
            return Optional.empty();
        }
        if (!InterfaceHost.isSlotExposed(session, rect[0] + hoveredSlot.x,
            rect[1] + hoveredSlot.y, 16, 16)) {
            return Optional.empty();
        }

        // The copy gives JEI a separate stack rather than the slot's own one.
        ItemStack stack = hoveredSlot.getItem().copy();
        int[] mapped = InterfaceHost.toScreenRect(session, rect[0] + hoveredSlot.x, rect[1] + hoveredSlot.y, 16, 16);
        Rect2i area = new Rect2i(mapped[0], mapped[1], mapped[2], mapped[3]);
        // The mouse coordinates are truncated to int. A slot can be reported as hovered while its
        // mapped rect does not contain the mouse, and that case is rejected here.
        if (!area.contains((int) mouseX, (int) mouseY)) {
            return Optional.empty();
        }
        // map(x -> x) widens the typed Optional to Optional<IClickableIngredient<?>> as the
        // interface requires.
        return runtime.getIngredientManager()
            .createClickableIngredient(VanillaTypes.ITEM_STACK, stack, area, false)
            .map(x -> x);
    }
}
