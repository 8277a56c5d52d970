/*
 * Turns the ponder progress bar into a seek control when the screen is enhanced. Clicking or
 * dragging maps the mouse x to a scene time and seeks there, snapping to the start, the end or a
 * keyframe within 6 pixels. The same snap search drives the hovered-keyframe highlight, so the
 * highlighted spot is where a click lands. Clicks are accepted whenever the scene has a nonzero
 * length, whether or not it has keyframes, and a drag hint is drawn under the hovered bar.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.viewer.PonderProgressBarAccess;
import com.cytadex.ponderer.runtime.viewer.PonderSmallHint;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderProgressBar;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PonderProgressBar.class)
public abstract class PonderProgressBarMixin extends AbstractSimiWidget {
    /**
     * Snap radius in screen pixels, compared against mouse x distances.
     */
    @Unique
    private static final double ponderer$SNAP_DISTANCE = 6;

    @Shadow(remap = false)
    private PonderUI ponder;

    @Shadow(remap = false)
    private LerpedFloat progress;

    protected PonderProgressBarMixin(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    @Inject(method = "doRender", at = @At("TAIL"))
    private void ponderer$renderDragHint(class_332 graphics, int mouseX, int mouseY, float partialTicks,
                                         CallbackInfo ci) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            return;
        }

        if (this.field_22763 && this.field_22764 && this.method_49606()) {
            // The hint is centered on the bar, its top 4 pixels below the bar, and it is one hint
            // row tall.
            int hintTop = this.method_46427() + this.method_25364() + 4;
            PonderSmallHint.render(graphics, class_2561.method_43471("ponderer.ui.playback.drag_hint"),
                    this.method_46426() + this.method_25368() / 2, hintTop,
                    hintTop + PonderSmallHint.getRowHeight(this.ponder),
                    ((Color) UIRenderHelper.COLOR_TEXT_DARKER.getFirst()).getRGB());
        }
    }

    @Inject(method = "clicked(DD)Z",
            at = @At("HEAD"), cancellable = true)
    private void ponderer$allowClickWithoutKeyframes(double mouseX, double mouseY,
                                                     CallbackInfoReturnable<Boolean> cir) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            return;
        }

        // The hit area reaches 2 pixels left, 4 right, 3 above and 20 below the bar. For x 50,
        // width 200, y 10 and height 4, it covers x from 48 up to 254 and y from 7 up to 34, both
        // exclusive at the top end.
        cir.setReturnValue(this.field_22763 && this.field_22764 && this.ponder.getActiveScene().getTotalTime() > 0
                && mouseX >= this.method_46426() - 2
                && mouseX < this.method_46426() + this.method_25368() + 4
                && mouseY >= this.method_46427() - 3
                && mouseY < this.method_46427() + this.method_25364() + 20);
    }

    @Inject(method = "setFocused(Z)V", at = @At("HEAD"), cancellable = true)
    private void ponderer$retainFocusWhileScrubbing(boolean focused, CallbackInfo ci) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            return;
        }

        // Bypass the progress bar's own setFocused handling and use the base widget's.
        super.method_25365(focused);
        ci.cancel();
    }

    @Inject(method = "onClick(DD)V", at = @At("HEAD"), cancellable = true)
    private void ponderer$seekToClickedProgress(double mouseX, double mouseY, CallbackInfo ci) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            return;
        }

        this.ponderer$seekToMouse(mouseX);
        // Cancelling skips the progress bar's own click handling, so the seek is the only effect.
        ci.cancel();
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            super.method_25349(mouseX, mouseY, dragX, dragY);
            return;
        }
        // Dragging seeks on every drag event, with the same snapping as a click.
        this.ponderer$seekToMouse(mouseX);
    }

    @Unique
    private void ponderer$seekToMouse(double mouseX) {
        PonderScene scene = this.ponder.getActiveScene();
        int totalTime = scene.getTotalTime();
        if (totalTime > 0) {
            // Maps x over the bar widened by 2 on each side. For x 50, width 200, total time 400
            // and a mouse at 150, progress is 102/204 = 0.5 and the target is 200.
            double progress =
                    (mouseX - (this.method_46426() - 2)) / (this.method_25368() + 4d);
            int targetTime = (int) Math.round(class_3532.method_15350(progress, 0, 1) * totalTime);

            int keyframeIndex = this.ponderer$findNearbyKeyframe(scene, mouseX);
            // -1 snaps to the start, keyframeCount to the end, and any other index to that
            // keyframe's time. -2 keeps the unsnapped time.
            if (keyframeIndex == -1) {
                targetTime = 0;
            } else if (keyframeIndex == scene.getKeyframeCount()) {
                targetTime = totalTime;
            } else if (keyframeIndex >= 0) {
                targetTime = scene.getKeyframeTime(keyframeIndex);
            }

            // The seek is skipped when the scene is already at the target, so a drag that stays on
            // one snap point does not reseek on each move.
            if (targetTime != scene.getCurrentTime()) {
                this.ponder.seekToTime(targetTime);
            }

            // Sets the bar's animated value straight to the new progress so it jumps there instead
            // of easing toward it.
            this.progress.startWithValue(this.ponder.getActiveScene().getSceneProgress());
        }
    }

    @Inject(method = "getHoveredKeyframeIndex",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void ponderer$highlightNearbyKeyframe(PonderScene scene, double mouseX,
                                                  CallbackInfoReturnable<Integer> cir) {
        if (!PonderProgressBarAccess.enhanced(this.ponder)) {
            return;
        }

        // Returns the snap result in place of the bar's own hover test, including -1 for the start
        // marker, keyframeCount for the end marker and -2 for none.
        cir.setReturnValue(this.ponderer$findNearbyKeyframe(scene, mouseX));
    }

    @Unique
    private int ponderer$findNearbyKeyframe(PonderScene scene, double mouseX) {
        int totalTime = scene.getTotalTime();
        if (totalTime <= 0) {
            // -2 means nothing is near; a zero-length scene has no positions to snap to.
            return -2;
        }

        int nearestIndex = -2;
        double nearestDistance = ponderer$SNAP_DISTANCE;

        // The start marker sits at x - 1 and the end marker at x + width + 3. Ties use <=, so a
        // later candidate wins over an earlier one at equal distance.
        double startDistance = Math.abs(mouseX - (this.method_46426() - 1));
        if (startDistance <= nearestDistance) {
            nearestIndex = -1;
            nearestDistance = startDistance;
        }

        double endDistance = Math.abs(mouseX - (this.method_46426() + this.method_25368() + 3));
        if (endDistance <= nearestDistance) {
            nearestIndex = scene.getKeyframeCount();
            nearestDistance = endDistance;
        }

        for (int i = 0; i < scene.getKeyframeCount(); i++) {
            // Keyframe positions scale over width + 2, measured from x - 1, and are truncated.
            // Time 200 of 400 on width 200 lands at offset 101, so with x at 50 it sits at 150,
            // and a mouse at 154 is 4 away, within snap range.
            int keyframePos = (int) ((float) scene.getKeyframeTime(i) / totalTime * (this.method_25368() + 2));
            double distance = Math.abs(mouseX - (this.method_46426() - 1 + keyframePos));
            if (distance <= nearestDistance) {
                nearestIndex = i;
                nearestDistance = distance;
            }
        }

        return nearestIndex;
    }
}
