package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.InterfaceCapture;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports each client menu built from its type alone (the open-screen path): the factory call
 * starts at HEAD and ends at RETURN, so block entity lookups in between belong to it.
 */
@Mixin(MenuType.class)
public class InterfaceMenuCaptureMixin {
    @Inject(method = "create(ILnet/minecraft/world/entity/player/Inventory;)Lnet/minecraft/world/inventory/AbstractContainerMenu;",
            at = @At("HEAD"))
    private void ponderer$observe(int containerId, Inventory inventory,
            CallbackInfoReturnable<AbstractContainerMenu> ci) {
        InterfaceCapture.observeFactory((MenuType<?>) (Object) this, containerId, null);
    }

    @Inject(method = "create(ILnet/minecraft/world/entity/player/Inventory;)Lnet/minecraft/world/inventory/AbstractContainerMenu;",
            at = @At("RETURN"))
    private void ponderer$finish(int containerId, Inventory inventory,
            CallbackInfoReturnable<AbstractContainerMenu> ci) {
        InterfaceCapture.finishFactory(containerId);
    }
}
