/*
 * Adapts vanilla and Forge menu and screen APIs to the sandbox platform interface: it builds a
 * screen for a menu, builds a menu from raw extra data, and reads a container screen's rectangle
 * and hovered slot. Every method returns null when its input does not fit, whether that is an
 * unregistered menu type or a screen that is not a container screen.
 */
package com.cytadex.ponderer.forge.interfaces;

import com.cytadex.ponderer.interfaces.platform.InterfaceSandboxPlatform;

import io.netty.buffer.Unpooled;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public class ForgeInterfacePlatform implements InterfaceSandboxPlatform {

    @Override
    @Nullable
    public Screen createMenuScreen(AbstractContainerMenu menu, Inventory playerInventory, Component title) {
        // The screen factory is looked up by the menu's type as returned by m_6772_. Menu types
        // with no registered factory yield null.
        MenuType<?> menuType = menu.m_6772_();
        var screenFactory = MenuScreens
                .getScreenFactory(menuType, Minecraft.m_91087_(), menu.f_38840_, title);
        if (screenFactory.isPresent()) {
            // The factory comes back with wildcard generics, so it is cast to a concrete menu and
            // screen pairing before it can be invoked with this menu.
            @SuppressWarnings({"unchecked", "rawtypes"})
            MenuScreens.ScreenConstructor<AbstractContainerMenu, AbstractContainerScreen<AbstractContainerMenu>> factory =
                    (MenuScreens.ScreenConstructor<AbstractContainerMenu, AbstractContainerScreen<AbstractContainerMenu>>) screenFactory.get();
            return factory.m_96214_(menu, playerInventory, title);
        }
        return null;
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenuWithExtraData(
            MenuType<?> menuType, int containerId,
            Inventory playerInventory, byte[] extraData, RegistryAccess registryAccess) {
        // Unpooled.wrappedBuffer wraps the array without copying it, so the menu factory reads
        // extraData directly. The registryAccess argument is not used here.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(extraData));
        try {
            return menuType.create(containerId, playerInventory, buf);
        } finally {
            // Released in finally so the buffer is freed even when menu creation throws.
            buf.release();
        }
    }

    @Override
    @Nullable
    public int[] containerRect(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> cs) {
            // The array order is left, top, width, height; callers must index it in that order.
            return new int[]{cs.getGuiLeft(), cs.getGuiTop(), cs.getXSize(), cs.getYSize()};
        }
        return null;
    }

    @Override
    @Nullable
    public Slot hoveredSlot(Screen screen) {
        if (screen instanceof AbstractContainerScreen<?> cs) {
            // This can still be null when the screen is a container screen but no slot is under
            // the mouse.
            return cs.getSlotUnderMouse();
        }
        return null;
    }
}
