/*
 * Adds a 0.5x/1x/2x speed selector and a scrub freeze to PonderUI. The speed buttons set
 * ponderer$playbackSpeed, which the tick redirects read to stretch ticks, double scene ticks or
 * skip them. The head of tick records the active scene, its time and ponderTicks; the tail
 * restores ponderTicks while scrubbing or starts the end-of-scene warmups that a double tick
 * skipped past.
 */
package com.cytadex.ponderer.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.ponder.PonderInterpolationSnapshot;
import com.cytadex.ponderer.ui.PonderSpeedButton;
import com.cytadex.ponderer.ui.PonderUiPreviewAccess;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderProgressBar;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds playback speed controls to the Ponder UI and pauses playback while scrubbing. */
@Mixin(PonderUI.class)
public abstract class PonderPlaybackMixin extends class_437 {

    @Shadow(remap = false) private PonderButton left;
    @Shadow(remap = false) private PonderButton right;
    @Shadow(remap = false) private PonderButton close;
    @Shadow(remap = false) private int extendedTickLength;
    @Shadow(remap = false) private int extendedTickTimer;
    @Shadow(remap = false) private int skipCooling;
    @Shadow(remap = false) private int finishingFlashWarmup;
    @Shadow(remap = false) private int nextUpWarmup;

    /**
     * Only 0.5, 1.0 and 2.0 are assigned, and every reader compares with ==.
     */
    @Unique private double ponderer$playbackSpeed = 1.0;
    @Unique private PonderSpeedButton ponderer$halfSpeed;
    @Unique private PonderSpeedButton ponderer$normalSpeed;
    @Unique private PonderSpeedButton ponderer$doubleSpeed;
    @Unique private PonderScene ponderer$previousScene;
    @Unique private int ponderer$previousTime;
    @Unique private int ponderer$previousPonderTicks;

    protected PonderPlaybackMixin() {
        super(class_5244.field_39003);
    }

    /**
     * All three buttons share y = left.method_46427() minus 18, and each takes its x from left,
     * close or right.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void ponderer$addSpeedButtons(CallbackInfo ci) {
        int buttonY = left.method_46427() - 18;
        ponderer$halfSpeed = method_37063(new PonderSpeedButton(left.method_46426(), buttonY, "0.5x",
            class_2561.method_43471("ponderer.ui.playback.half"),
            () -> ponderer$selectSpeed(0.5)));
        ponderer$normalSpeed = method_37063(new PonderSpeedButton(close.method_46426(), buttonY, "1x",
            class_2561.method_43471("ponderer.ui.playback.normal"),
            () -> ponderer$selectSpeed(1.0)));
        ponderer$doubleSpeed = method_37063(new PonderSpeedButton(right.method_46426(), buttonY, "2x",
            class_2561.method_43471("ponderer.ui.playback.double"),
            () -> ponderer$selectSpeed(2.0)));
        int buttonZ = -700;
        ponderer$halfSpeed.atZLevel(buttonZ);
        ponderer$normalSpeed.atZLevel(buttonZ);
        ponderer$doubleSpeed.atZLevel(buttonZ);
        // The speed field keeps its value if init runs again, so this re-highlights the current
        // choice on the new buttons.
        ponderer$updateSpeedButtons();
    }

    /**
     * Reselecting the current speed does nothing; a change zeroes extendedTickTimer so a count
     * from the previous speed does not carry over.
     */
    @Unique private void ponderer$selectSpeed(double speed) {
        if (ponderer$playbackSpeed == speed) {
            return;
        }
        ponderer$playbackSpeed = speed;
        extendedTickTimer = 0;
        ponderer$updateSpeedButtons();
    }

    @Unique private void ponderer$updateSpeedButtons() {
        ponderer$setSpeedButtonSelected(ponderer$halfSpeed, ponderer$playbackSpeed == 0.5);
        ponderer$setSpeedButtonSelected(ponderer$normalSpeed, ponderer$playbackSpeed == 1.0);
        ponderer$setSpeedButtonSelected(ponderer$doubleSpeed, ponderer$playbackSpeed == 2.0);
    }

    @Unique private void ponderer$setSpeedButtonSelected(PonderSpeedButton button, boolean selected) {
        // A selected button uses COLOR_CLICK for both colours, so hovering does not change it; the
        // last two arguments are null.
        button.withCustomTheme(selected ? PonderButton.COLOR_CLICK : PonderButton.COLOR_IDLE,
            selected ? PonderButton.COLOR_CLICK : PonderButton.COLOR_HOVER, null, null);
    }

    /**
     * Runs just before each renderSpeechBox call inside renderNextUp; nextScene is unused.
     */
    @Inject(method = "renderNextUp", at = @At(value = "INVOKE",
        target = "Lnet/createmod/ponder/foundation/ui/PonderUI;renderSpeechBox(Lnet/minecraft/client/gui/GuiGraphics;IIIIZLnet/createmod/catnip/math/Pointing;Z)V"))
    private void ponderer$writeNextUpBackgroundDepth(class_332 graphics, float partialTicks,
        PonderScene nextScene, CallbackInfo ci) {
        // Flush pending draws and re-enable depth testing before the "Next Up" box is drawn.
        graphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    /**
     * Draws each hovered, visible speed button's message above it after the other tooltips; the
     * pose is pushed, moved 500 along z and popped so the translation does not leak.
     */
    @Inject(method = "renderHoverTooltips", at = @At("TAIL"))
    private void ponderer$renderPlaybackHints(class_332 graphics, int tooltipColor, CallbackInfo ci) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 500.0F);
        for (PonderSpeedButton button : new PonderSpeedButton[] { ponderer$halfSpeed, ponderer$normalSpeed, ponderer$doubleSpeed }) {
            if (button == null || !button.isVisible() || !button.method_25367()) {
                continue;
            }
            // x is method_46426 plus half of method_25368, e.g. 100 with width 40 gives 120; y is
            // 14 above method_46427.
            graphics.method_27534(class_310.method_1551().field_1772, button.method_25369(),
                button.method_46426() + button.method_25368() / 2, button.method_46427() - 14, tooltipColor);
        }
        graphics.method_51448().method_22909();
    }

    /**
     * Runs before anything else in tick, so the values predate this UI tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ponderer$rememberPlaybackTime(CallbackInfo ci) {
        ponderer$previousScene = ((PonderUI) (Object) this).getActiveScene();
        ponderer$previousTime = ponderer$previousScene.getCurrentTime();
        ponderer$previousPonderTicks = PonderUI.ponderTicks;
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE", remap = false,
        target = "Lnet/createmod/ponder/foundation/ui/PonderUI;isComfyReadingEnabled()Z"))
    private boolean ponderer$applyPlaybackInterval(PonderUI ui) {
        // Half speed extends each tick by one; comfy reading only applies at normal speed.
        extendedTickLength = ponderer$playbackSpeed == 0.5 ? 1 : 0;
        // At 2x, for example, extendedTickLength is 0 and this returns false even with comfy
        // reading on.
        return ponderer$playbackSpeed == 1.0 && ui.isComfyReadingEnabled();
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE", remap = false,
        target = "Lnet/createmod/ponder/foundation/PonderScene;tick()V"))
    private void ponderer$tickAtPlaybackSpeed(PonderScene scene) {
        // While scrubbing, the scene is not advanced.
        if (ponderer$isScrubbing()) {
            return;
        }
        if (ponderer$playbackSpeed == 2.0) {
            // Double speed advances the scene twice per UI tick.
            PonderInterpolationSnapshot.tickTwice(scene);
            // The extra increment matches the second scene tick, but only if the ticked scene is
            // still the active one.
            if (scene == ((PonderUI) (Object) this).getActiveScene()) {
                PonderUI.ponderTicks++;
            }
        } else {
            // Half speed ticks once here and is slowed by extendedTickLength instead.
            scene.tick();
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void ponderer$finishPlaybackTick(CallbackInfo ci) {
        if (ponderer$isScrubbing()) {
            // Puts ponderTicks back to its head-of-tick value, so it does not advance while
            // scrubbing.
            PonderUI.ponderTicks = ponderer$previousPonderTicks;
            return;
        }
        PonderScene scene = ((PonderUI) (Object) this).getActiveScene();
        // Example: totalTime 100 and previousTime 98; two ticks reach 100, so the warmups are set.
        // With previousTime 99 the check fails, since 99 is not below 99.
        if (ponderer$playbackSpeed == 2.0 && scene == ponderer$previousScene
            && ponderer$previousTime < scene.getTotalTime() - 1 && scene.getCurrentTime() >= scene.getTotalTime()) {
            // A double-speed tick skipped past the scene's last tick; start the
            // finishing flash and the "Next Up" display here.
            finishingFlashWarmup = 30;
            nextUpWarmup = 50;
        }
    }

    /**
     * Both the scene-tick redirect and the tail hook rely on this test.
     */
    @Unique private boolean ponderer$isScrubbing() {
        return method_25397() && method_25399() instanceof PonderProgressBar;
    }

    /**
     * Static because getPartialTicks is static; it finds the screen through
     * class_310.method_1551().field_1755 and applies the same scrubbing test.
     */
    @Inject(method = "getPartialTicks", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ponderer$freezeScrubInterpolation(CallbackInfoReturnable<Float> cir) {
        if (class_310.method_1551().field_1755 instanceof PonderUI ui
            && ui.method_25397() && ui.method_25399() instanceof PonderProgressBar) {
            cir.setReturnValue(0.0F);
        }
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // The free preview gets the release first and can consume it.
        if (((PonderUiPreviewAccess) this).ponderer$getFreePreview().mouseReleased(button)) {
            return true;
        }
        // Computed before the super call, which may change the state this test reads.
        boolean scrubbing = button == 0 && ponderer$isScrubbing();
        boolean handled = super.method_25406(mouseX, mouseY, button);
        // Ending a scrub clears the focused element and zeroes both counters.
        if (scrubbing) {
            method_25395(null);
            skipCooling = 0;
            extendedTickTimer = 0;
        }
        // A left-button release that ended a scrub reports handled even if the super call did not.
        return scrubbing || handled;
    }
}
