/*
 * Client hook on the menu factory call that also receives the loader's extra opening data. At the
 * start of each such call it hands InterfaceCapture the menu type, the container id and a copy of
 * the unread extra bytes, and it signals the end of the call with the same id.
 */
package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.InterfaceCapture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports each client menu built with the loader's extra opening data. The unread bytes are copied
 * without moving the buffer's reader, so the factory still reads them all.
 */
@Mixin(MenuType.class)
public class InterfaceExtendedCaptureMixin {
    @Inject(method = "create(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/network/RegistryFriendlyByteBuf;)Lnet/minecraft/world/inventory/AbstractContainerMenu;",
            at = @At("HEAD"))
    private void ponderer$observe(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData,
            CallbackInfoReturnable<AbstractContainerMenu> ci) {
        // When nothing is observing, the buffer is never copied.
        if (!InterfaceCapture.isObserving())
            return;
        // The array is sized to the bytes still unread, so it holds exactly the opening data the
        // factory is about to read.
        byte[] bytes = new byte[extraData.readableBytes()];
        // getBytes with an absolute index leaves readerIndex unmoved; a relative read such as
        // readBytes would advance the reader and leave the factory with an empty buffer.
        extraData.getBytes(extraData.readerIndex(), bytes);
        InterfaceCapture.observeFactory((MenuType<?>) (Object) this, containerId, bytes);
    }

    @Inject(method = "create(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/network/RegistryFriendlyByteBuf;)Lnet/minecraft/world/inventory/AbstractContainerMenu;",
            at = @At("RETURN"))
    private void ponderer$finish(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData,
            CallbackInfoReturnable<AbstractContainerMenu> ci) {
        // The end signal is sent even when the start was skipped because nothing was observing.
        InterfaceCapture.finishFactory(containerId);
    }
}
