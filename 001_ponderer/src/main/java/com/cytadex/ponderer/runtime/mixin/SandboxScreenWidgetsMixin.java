/*
 * Both hooks use the same exclusion test. The render wrapper applies on every frame whether or not
 * a sandbox scope is active. The children filter acts only inside a scope, so excluded controls
 * are still drawn-checked but lose input only then.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.cytadex.ponderer.runtime.interfaces.sandbox.InterfaceExclusions;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxScope;

import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prunes excluded Renderables from the shared Screen.render loop.
 */
@Mixin(class_437.class)
public class SandboxScreenWidgetsMixin {

    /**
     * Wraps each Renderable.render call inside Screen.render, so the exclusion test runs once per
     * renderable per frame.
     */
    @WrapOperation(method = "render",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/gui/components/Renderable;render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V"))
    private void ponderer$renderControl(class_4068 control, class_332 graphics, int mouseX,
                                        int mouseY, float partialTicks, Operation<Void> original) {
        if (!InterfaceExclusions.isExcluded(control, (class_437) (Object) this)) {
            original.call(control, graphics, mouseX, mouseY, partialTicks);
        }
    }

    // Input is suppressed for excluded controls while a sandbox scope is active.
    @Inject(method = "children", at = @At("RETURN"), cancellable = true)
    private void ponderer$filterInput(CallbackInfoReturnable<List<? extends class_364>> ci) {
        // Outside a scope the original list is returned, so focus and input routing stay
        // unchanged.
        if (!SandboxScope.isActive()) return;
        List<? extends class_364> children = ci.getReturnValue();
        class_437 screen = (class_437) (Object) this;
        // The anyMatch pass avoids building a new list when nothing is excluded.
        if (children.stream().anyMatch(child -> InterfaceExclusions.isExcluded(child, screen))) {
            // Stream.toList gives an unmodifiable list, so callers that try to change the returned
            // children would fail.
            ci.setReturnValue(children.stream()
                    .filter(child -> !InterfaceExclusions.isExcluded(child, screen))
                    .toList());
        }
    }
}
