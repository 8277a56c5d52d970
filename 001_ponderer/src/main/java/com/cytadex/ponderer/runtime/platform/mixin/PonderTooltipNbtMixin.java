package com.cytadex.ponderer.runtime.platform.mixin;

import com.cytadex.ponderer.runtime.api.NbtSceneFilter;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTooltipHandler;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels item Ponder tooltips when the specific NBT variant has no scenes (the NeoForge twin of
 * {@link PonderTooltipNbtMixinFabric}).
 */
@Mixin(PonderTooltipHandler.class)
public class PonderTooltipNbtMixin {

    /** Runs before the handler's own hover update and cancels it for stacks whose NBT variant has no visible scenes. */
    @Inject(method = "updateHovered(Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"), cancellable = true)
    private static void ponderer$checkNbtFilter(class_1799 itemStack, CallbackInfo ci) {
        // An empty stack is left to the normal handler.
        if (itemStack.method_7960()) return;
        class_2960 id = class_7923.field_41178.method_10221(itemStack.method_7909());
        // Items without scenes, or without NBT filters, are never cancelled here.
        if (!PonderIndex.getSceneAccess().doScenesExistForId(id)) return;
        if (NbtSceneFilter.hasFilters(id) && !NbtSceneFilter.hasVisibleScenes(itemStack, id)) ci.cancel();
    }
}
