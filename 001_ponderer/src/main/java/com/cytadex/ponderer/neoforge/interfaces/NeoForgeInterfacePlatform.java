/*
 * Implements the interface sandbox platform hooks for NeoForge. It can check whether a class's
 * bytecode sits in a given mod's file, build a menu from raw extra-data bytes, open the client
 * screen registered for a menu's type, and read a container screen's panel rectangle and hovered
 * slot. The methods keep no state and do not call each other. The screen-related ones return null
 * for any screen that is not an AbstractContainerScreen.
 */
package com.cytadex.ponderer.neoforge.interfaces;

import com.cytadex.ponderer.runtime.interfaces.platform.InterfaceSandboxPlatform;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

/** NeoForge bindings for the interface sandbox platform. */
public class NeoForgeInterfacePlatform implements InterfaceSandboxPlatform {

    @Override
    public boolean isClassFromMod(String modId, Class<?> clazz) {
        IModFileInfo info = ModList.get().getModFileById(modId);
        // An unknown mod id gives no file info, so the class counts as not coming from that mod.
        if (info == null) return false;
        // Class.getName gives the binary name, so com.x.Outer$Inner maps to
        // com/x/Outer$Inner.class.
        String resource = clazz.getName().replace('.', '/') + ".class";
        // The class belongs to the mod only if that path exists as a regular file inside the mod's
        // own file.
        return Files.isRegularFile(info.getFile().findResource(resource));
    }

    @Override
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Screen createMenuScreen(AbstractContainerMenu container, Inventory playerInventory, Component title) {
        // Raw types are used because the factory's generic menu and screen types cannot be matched
        // to a menu type known only at runtime.
        MenuType type = container.getType();
        // The result is null when no screen factory is registered for the menu's type.
        return (Screen) MenuScreens.getScreenFactory(type)
                .map(factory -> ((MenuScreens.ScreenConstructor) factory).create(container, playerInventory, title))
                .orElse(null);
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenuWithExtraData(MenuType<?> type, int containerId,
            Inventory playerInventory, byte[] bytes, RegistryAccess registryAccess) {
        // The byte array is wrapped rather than copied, and the registry access lets
        // registry-backed codecs in the menu's reader decode entries.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(bytes), registryAccess);
        try {
            return type.create(containerId, playerInventory, buffer);
        } finally {
            // The buffer is released even when menu creation throws.
            buffer.release();
        }
    }

    @Override
    @Nullable
    public int[] containerRect(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) return null;
        // The order is left, top, width, height, all in GUI coordinates.
        return new int[] {
                containerScreen.getGuiLeft(),
                containerScreen.getGuiTop(),
                containerScreen.getXSize(),
                containerScreen.getYSize()
        };
    }

    @Override
    @Nullable
    public Slot hoveredSlot(Screen screen) {
        return screen instanceof AbstractContainerScreen<?> containerScreen
                ? containerScreen.getSlotUnderMouse()
                : null;
    }
}
