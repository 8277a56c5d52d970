/*
 * Runs at the start of the client's keybind handling and takes pick-key presses for the capture
 * tools. NBT picking takes priority over coordinate picking, and each press drives one pick call.
 */
package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.editor.capture.CoordPickState;
import com.cytadex.ponderer.editor.capture.NbtPickState;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftNbtPickMixin {

    @Inject(method = "handleKeybinds", at = @At("HEAD"), require = 0)
    private void ponderer$interceptMiddlePickForNbtCapture(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // Picking is skipped when there is no player or a screen is open.
        if (mc.field_1724 == null || mc.field_1755 != null) return;

        if (NbtPickState.isActive()) {
            // Each loop pass consumes one queued press, so several presses in one tick give
            // several picks, and vanilla handling never sees them.
            while (mc.field_1690.field_1871.method_1436()) {
                NbtPickState.handleUseClick();
            }
            return;
        }

        if (!CoordPickState.isActive()) return;
        while (mc.field_1690.field_1871.method_1436()) {
            CoordPickState.handleMiddleClick();
        }
    }
}
