/*
 * Two head injections read PonderLocalization's shared and specific maps directly and set a return
 * value only on a hit; returning without setting one lets the original method body run unchanged.
 */
package com.cytadex.ponderer.mixin;

import java.util.Map;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Serves shared and scene-specific texts in the {@code ponderer} namespace
 * directly from the registered maps unless editing mode is active. Missing
 * entries and other namespaces continue to use the parent implementation.
 */
@Mixin(PonderLocalization.class)
public class PonderLocalizationMixin {
    /**
     * Shadowed so the injections read the same map instances PonderLocalization holds.
     */
    @Shadow(remap = false)
    public Map<class_2960, String> shared;

    @Shadow(remap = false)
    public Map<class_2960, Map<String, String>> specific;

    @Inject(method = "getShared", at = @At("HEAD"), cancellable = true)
    private void ponderer$getShared(class_2960 key, CallbackInfoReturnable<String> cir) {
        if (PonderIndex.editingModeActive()) return;
        // The namespace check uses method_12836() of the key.
        if (!"ponderer".equals(key.method_12836())) return;
        String val = shared.get(key);
        if (val != null) cir.setReturnValue(val);
    }

    /**
     * Lookup is two-level: sceneId selects a per-scene map, then entryKey selects the text; a
     * ponderer scene with no map, or a map lacking entryKey, falls through to the original
     * getSpecific.
     */
    @Inject(method = "getSpecific", at = @At("HEAD"), cancellable = true)
    private void ponderer$getSpecific(class_2960 sceneId, String entryKey, CallbackInfoReturnable<String> cir) {
        if (PonderIndex.editingModeActive()) return;
        if (!"ponderer".equals(sceneId.method_12836())) return;
        Map<String, String> map = specific.get(sceneId);
        if (map != null) {
            String val = map.get(entryKey);
            if (val != null) cir.setReturnValue(val);
        }
    }
}
