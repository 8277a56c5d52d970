/*
 * Reports each block entity lookup on a level to InterfaceCapture, passing the level, the position
 * and the result, which is null where no block entity exists.
 */
package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.InterfaceCapture;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public class InterfaceLevelCaptureMixin {
    @Inject(method = "getBlockEntity", at = @At("RETURN"))
    private void ponderer$lookup(BlockPos pos, CallbackInfoReturnable<BlockEntity> ci) {
        // At runtime `this` is the Level instance being queried.
        InterfaceCapture.observeBlockEntity(this, pos, ci.getReturnValue());
    }
}
