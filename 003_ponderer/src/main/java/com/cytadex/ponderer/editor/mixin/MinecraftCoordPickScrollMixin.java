package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.CoordPickState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a coordinate pick is active in the world, the mouse wheel moves the picked position off
 * the targeted block's face instead of turning the hotbar.
 */
@Mixin(MouseHandler.class)
public class MinecraftCoordPickScrollMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true, require = 0)
    private void ponderer$scrollCoordPick(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (minecraft.player == null || minecraft.screen != null || !CoordPickState.isActive() || yOffset == 0) return;
        CoordPickState.handleScroll(yOffset);
        ci.cancel();
    }
}
