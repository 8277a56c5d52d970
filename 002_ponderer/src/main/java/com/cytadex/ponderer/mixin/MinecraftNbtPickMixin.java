/*
 * At the head of handleKeybinds, calls NbtPickState.handleUseClick or
 * CoordPickState.handleMiddleClick once for each true result of
 * field_1690.field_1871.method_1436(), looping until it returns false.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.ui.CoordPickState;
import com.cytadex.ponderer.ui.NbtPickState;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Routes pick-block clicks to the NBT or coordinate pick state while one of them is active. */
@Mixin(class_310.class)
public class MinecraftNbtPickMixin {

    /**
     * require = 0 lets loading continue even if this injection finds no target.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"), require = 0)
    private void ponderer$interceptMiddlePickForNbtCapture(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // Nothing happens while field_1724 is null or field_1755 is set.
        if (mc.field_1724 == null || mc.field_1755 != null) {
            return;
        }
        // NbtPickState takes precedence; when both states are active, CoordPickState never sees
        // the clicks.
        if (NbtPickState.isActive()) {
            while (mc.field_1690.field_1871.method_1436()) {
                NbtPickState.handleUseClick();
            }
            return;
        }
        if (CoordPickState.isActive()) {
            while (mc.field_1690.field_1871.method_1436()) {
                CoordPickState.handleMiddleClick();
            }
        }
    }
}
