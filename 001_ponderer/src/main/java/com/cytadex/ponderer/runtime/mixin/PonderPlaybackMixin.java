/*
 * Adds 0.5x, 1x and 2x speed buttons to the ponder screen and reshapes its tick so scenes advance
 * at the chosen speed and stand still while the progress bar is dragged. Every hook first checks
 * PonderUiFeaturesAccess.enhanced and otherwise leaves the screen's behavior untouched. Within one
 * tick, the HEAD hook snapshots the scene, time and ponderTicks. The comfy-reading hook then sets
 * the wait interval, and the scene.tick redirect skips the step, ticks once or ticks twice. Last,
 * the TAIL hook uses the snapshot to undo counter growth during a drag or to start the
 * end-of-scene flash.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.runtime.render.PonderInterpolationSnapshot;
import com.cytadex.ponderer.runtime.viewer.PonderSpeedButton;
import com.cytadex.ponderer.runtime.viewer.PonderUiFeaturesAccess;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;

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

@Mixin(PonderUI.class)
public abstract class PonderPlaybackMixin extends class_437 {
    @Shadow(remap = false)
    private PonderButton left;

    @Shadow(remap = false)
    private PonderButton right;

    @Shadow(remap = false)
    private PonderButton close;

    @Shadow(remap = false)
    private int extendedTickLength;

    @Shadow(remap = false)
    private int extendedTickTimer;

    @Shadow(remap = false)
    private int skipCooling;

    @Shadow(remap = false)
    private int finishingFlashWarmup;

    @Shadow(remap = false)
    private int nextUpWarmup;

    /**
     * Only ever 0.5, 1.0 or 2.0, so the exact == comparisons below are reliable. Init does not
     * reset it, so a re-init shows the same selection.
     */
    @Unique
    private double ponderer$playbackSpeed = 1.0;

    /**
     * The three buttons are created only by init in enhanced mode and stay null otherwise, which
     * is why the hint renderer checks for null.
     */
    @Unique
    private PonderSpeedButton ponderer$halfSpeed;

    @Unique
    private PonderSpeedButton ponderer$normalSpeed;

    @Unique
    private PonderSpeedButton ponderer$doubleSpeed;

    /**
     * Written at the head of tick and read at its tail, to tell whether the same scene crossed its
     * end and to restore ponderTicks after a drag.
     */
    @Unique
    private PonderScene ponderer$previousScene;

    @Unique
    private int ponderer$previousTime;

    @Unique
    private int ponderer$previousPonderTicks;

    protected PonderPlaybackMixin() {
        super(class_5244.field_39003);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void ponderer$addSpeedButtons(CallbackInfo ci) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return;
        }

        // The speed row sits 18 pixels above the navigation row, and each speed button shares the
        // x of the left, close or right button below it.
        int buttonY = this.left.method_46427() - 18;
        this.ponderer$halfSpeed = this.method_37063(new PonderSpeedButton(
                this.left.method_46426(), buttonY, "0.5x", class_2561.method_43471("ponderer.ui.playback.half"),
                () -> ponderer$selectSpeed(0.5)));
        this.ponderer$normalSpeed = this.method_37063(new PonderSpeedButton(
                this.close.method_46426(), buttonY, "1x", class_2561.method_43471("ponderer.ui.playback.normal"),
                () -> ponderer$selectSpeed(1.0)));
        this.ponderer$doubleSpeed = this.method_37063(new PonderSpeedButton(
                this.right.method_46426(), buttonY, "2x", class_2561.method_43471("ponderer.ui.playback.double"),
                () -> ponderer$selectSpeed(2.0)));

        int buttonZ = -700;
        this.ponderer$halfSpeed.atZLevel(buttonZ);
        this.ponderer$normalSpeed.atZLevel(buttonZ);
        this.ponderer$doubleSpeed.atZLevel(buttonZ);
        ponderer$updateSpeedButtons();
    }

    @Unique
    private void ponderer$selectSpeed(double speed) {
        if (this.ponderer$playbackSpeed == speed) {
            return;
        }
        this.ponderer$playbackSpeed = speed;
        // Restarts the screen's extended-tick countdown so that it runs under the interval the
        // tick hook sets for the new speed.
        this.extendedTickTimer = 0;
        ponderer$updateSpeedButtons();
    }

    @Unique
    private void ponderer$updateSpeedButtons() {
        ponderer$setSpeedButtonSelected(this.ponderer$halfSpeed, this.ponderer$playbackSpeed == 0.5);
        ponderer$setSpeedButtonSelected(this.ponderer$normalSpeed, this.ponderer$playbackSpeed == 1.0);
        ponderer$setSpeedButtonSelected(this.ponderer$doubleSpeed, this.ponderer$playbackSpeed == 2.0);
    }

    @Unique
    private void ponderer$setSpeedButtonSelected(PonderSpeedButton button, boolean selected) {
        // A selected button uses the click color for both idle and hover so it looks pressed. The
        // others get the normal idle and hover colors.
        button.withCustomTheme(selected ? PonderButton.COLOR_CLICK : PonderButton.COLOR_IDLE,
                selected ? PonderButton.COLOR_CLICK : PonderButton.COLOR_HOVER,
                null, null);
    }

    @Inject(method = "renderNextUp",
            at = @At(value = "INVOKE", target = "Lnet/createmod/ponder/foundation/ui/PonderUI;renderSpeechBox(Lnet/minecraft/client/gui/GuiGraphics;IIIIZLnet/createmod/catnip/math/Pointing;Z)V"))
    private void ponderer$writeNextUpBackgroundDepth(class_332 graphics, float partialTicks, PonderScene nextScene,
                                                     CallbackInfo ci) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return;
        }
        // Flushes the batched GUI draws and turns depth testing on right before the next-up speech
        // box is drawn.
        graphics.method_51452();
        RenderSystem.enableDepthTest();
    }

    @Inject(method = "renderHoverTooltips", at = @At("TAIL"))
    private void ponderer$renderPlaybackHints(class_332 graphics, int tooltipColor, CallbackInfo ci) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return;
        }

        // Labels are pushed 500 forward in z to draw over the screen, and the pose is popped at
        // the end.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0, 0, 500);

        for (PonderSpeedButton button : new PonderSpeedButton[]{this.ponderer$halfSpeed, this.ponderer$normalSpeed,
                this.ponderer$doubleSpeed}) {
            // Each hovered, visible button gets its message centered 14 pixels above its top. For
            // a button at x 100 with width 20, the text centers on x 110.
            if (button != null && button.isVisible() && button.method_25367()) {
                graphics.method_27534(class_310.method_1551().field_1772, button.method_25369(),
                        button.method_46426() + button.method_25368() / 2, button.method_46427() - 14, tooltipColor);
            }
        }

        graphics.method_51448().method_22909();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void ponderer$rememberPlaybackTime(CallbackInfo ci) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return;
        }

        this.ponderer$previousScene = ((PonderUI) (Object) this).getActiveScene();
        this.ponderer$previousTime = this.ponderer$previousScene.getCurrentTime();
        this.ponderer$previousPonderTicks = PonderUI.ponderTicks;
    }

    @ModifyExpressionValue(
            method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/createmod/ponder/foundation/ui/PonderUI;isComfyReadingEnabled()Z",
                    remap = false)
    )
    private boolean ponderer$applyPlaybackInterval(boolean original) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return original;
        }

        // Comfy reading is honored only at 1x. At 0.5x this yields false with an extended tick
        // length of 1. At 1x it passes the original value with length 0. At 2x it yields false
        // with length 0.
        this.extendedTickLength = this.ponderer$playbackSpeed == 0.5 ? 1 : 0;
        return this.ponderer$playbackSpeed == 1.0 && original;
    }

    @Redirect(method = "tick",
            at = @At(value = "INVOKE", target = "Lnet/createmod/ponder/foundation/PonderScene;tick()V", remap = false))
    private void ponderer$tickAtPlaybackSpeed(PonderScene scene) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            scene.tick();
            return;
        }

        // While scrubbing, the scene does not advance; only the progress bar's seeks change its
        // time.
        if (this.ponderer$isScrubbing()) {
            return;
        }

        if (this.ponderer$playbackSpeed == 2.0) {
            // At 2x the scene takes two steps per screen tick. ponderTicks gets one extra
            // increment to match, unless the step switched the active scene.
            PonderInterpolationSnapshot.tickTwice(scene);
            if (scene == ((PonderUI) (Object) this).getActiveScene()) {
                PonderUI.ponderTicks++;
            }
        } else {
            scene.tick();
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void ponderer$finishPlaybackTick(CallbackInfo ci) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return;
        }

        if (this.ponderer$isScrubbing()) {
            // Undoes any ponderTicks growth from this tick so the counter stands still during a
            // drag.
            PonderUI.ponderTicks = this.ponderer$previousPonderTicks;
            return;
        }

        PonderScene scene = ((PonderUI) (Object) this).getActiveScene();
        // Detects a 2x tick that jumped over the last time step. With a total time of 100, a
        // previous time of 98 that ends at 100 starts the finish-flash and next-up warmups, while
        // a previous time of 99 does not.
        if (this.ponderer$playbackSpeed == 2.0 && scene == this.ponderer$previousScene
                && this.ponderer$previousTime < scene.getTotalTime() - 1
                && scene.getCurrentTime() >= scene.getTotalTime()) {
            this.finishingFlashWarmup = 30;
            this.nextUpWarmup = 50;
        }
    }

    @Unique
    private boolean ponderer$isScrubbing() {
        // Scrubbing means the screen is in a drag and its focused child is the progress bar.
        return this.method_25397() && this.method_25399() instanceof PonderProgressBar;
    }

    /**
     * The method is static, so it reads the current screen instead of this. While that screen is a
     * ponder screen being scrubbed, partial ticks are forced to 0 so rendering does not
     * interpolate between ticks.
     */
    @Inject(method = "getPartialTicks", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ponderer$freezeScrubInterpolation(CallbackInfoReturnable<Float> cir) {
        if (!PonderUiFeaturesAccess.enhanced(class_310.method_1551().field_1755)) {
            return;
        }

        if (class_310.method_1551().field_1755 instanceof PonderUI ui
                && ui.method_25397() && ui.method_25399() instanceof PonderProgressBar) {
            cir.setReturnValue(0f);
        }
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (!PonderUiFeaturesAccess.enhanced(this)) {
            return super.method_25406(mouseX, mouseY, button);
        }

        // The free preview gets the release first and consumes it when it returns true.
        if (((PonderUiPreviewAccess) this).ponderer$getFreePreview().mouseReleased(button)) {
            return true;
        }

        // Read before super, whose release handling can end the drag that isScrubbing depends on.
        // Only the left button counts.
        boolean scrubbing = button == 0 && this.ponderer$isScrubbing();
        boolean handled = super.method_25406(mouseX, mouseY, button);
        if (scrubbing) {
            // Clearing focus, the skip cooldown and the wait timer lets playback resume from the
            // seeked time with no leftover delay.
            method_25395(null);
            this.skipCooling = 0;
            this.extendedTickTimer = 0;
        }
        return scrubbing || handled;
    }
}
