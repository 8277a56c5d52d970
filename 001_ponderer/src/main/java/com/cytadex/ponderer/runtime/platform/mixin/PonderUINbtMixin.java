package com.cytadex.ponderer.runtime.platform.mixin;

import com.cytadex.ponderer.runtime.api.NbtSceneFilter;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Opens Ponder for an item stack on only the scenes its NBT variant sees, when the item has filtered scenes. */
@Mixin(PonderUI.class)
public class PonderUINbtMixin {

    @Inject(method = "of(Lnet/minecraft/world/item/ItemStack;)Lnet/createmod/ponder/foundation/ui/PonderUI;",
            at = @At("HEAD"), cancellable = true)
    private static void ponderer$filterScenesByNbt(class_1799 stack, CallbackInfoReturnable<PonderUI> cir) {
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (!NbtSceneFilter.hasFilters(id)) return;
        cir.setReturnValue(new PonderUI(PonderIndex.getSceneAccess().compile(id).stream()
                .filter(scene -> NbtSceneFilter.isSceneVisible(stack, id, scene.getId().toString())).toList()));
    }
}
