/*
 * Shows Ponder scenes that SceneTexts marks as using resolved text with their strings directly,
 * not through language keys. Both registerText overloads run unchanged, then their returned
 * supplier is swapped for one yielding the given text. getString is answered first from the
 * scene's own entries in the localization table.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.api.SceneTexts;

import java.util.Map;
import java.util.function.Supplier;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.registration.PonderLocalization;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PonderScene.class)
public abstract class PonderSceneLocalizedTextMixin {
    /**
     * Shadowed so the title lookup can read the scene-specific map keyed by scene id.
     */
    @Shadow(remap = false) @Final private PonderLocalization localization;

    @Inject(method = "registerText(Ljava/lang/String;)Ljava/util/function/Supplier;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void ponderer$literalText(String text, CallbackInfoReturnable<Supplier<String>> cir) {
        if (SceneTexts.usesResolvedText((PonderScene) (Object) this)) {
            // The original supplier is discarded; the passed text is used as the final display
            // string.
            cir.setReturnValue(() -> text);
        }
    }

    @Inject(method = "registerText(Ljava/lang/String;[Ljava/lang/Object;)Ljava/util/function/Supplier;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void ponderer$formattedText(String text, Object[] parameters, CallbackInfoReturnable<Supplier<String>> cir) {
        if (SceneTexts.usesResolvedText((PonderScene) (Object) this)) {
            // Formatting runs on each supplier call, e.g. "%d blocks" with 3 gives "3 blocks".
            cir.setReturnValue(() -> String.format(text, parameters));
        }
    }

    @Inject(method = "getString(Ljava/lang/String;)Ljava/lang/String;", at = @At("HEAD"),
            cancellable = true, remap = false)
    private void ponderer$literalTitle(String langKey, CallbackInfoReturnable<String> cir) {
        PonderScene scene = (PonderScene) (Object) this;
        if (!SceneTexts.usesResolvedText(scene)) return;
        Map<String, String> values = localization.specific.get(scene.getId());
        // With no map or key, nothing is set and the original getString runs.
        if (values != null && values.containsKey(langKey)) {
            cir.setReturnValue(values.get(langKey));
        }
    }
}
