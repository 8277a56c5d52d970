/*
 * Hooks the ponder progress bar so it can be clicked and dragged to seek whenever the active scene
 * has a positive length, and draws a drag hint below the bar. Click and drag both go through
 * ponderer$seekToMouse. It maps the mouse x to a time. Then ponderer$findNearbyKeyframe may snap
 * that time to the start, the end or a keyframe within 6 pixels. The seek is applied, and the
 * progress animation restarts at the scene's new progress. The hovered-keyframe lookup uses the
 * same snap search, so the highlighted marker is the point a click would jump to.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.ui.PonderSmallHint;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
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
    private void ponderer$renderDragHint(class_332 graphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        // The hint is drawn only when field_22764, field_22763 and method_49606() are all true.
        if (!field_22764 || !field_22763 || !method_49606()) return;

        // The hint row starts 4 pixels below method_46427() + method_25364(), is one ponder hint
        // row tall, and is centred at method_46426() plus half of method_25368().
        int hintTop = method_46427() + method_25364() + 4;
        PonderSmallHint.render(graphics, class_2561.method_43471("ponderer.ui.playback.drag_hint"),
            method_46426() + method_25368() / 2, hintTop,
            hintTop + PonderSmallHint.getRowHeight(ponder), UIRenderHelper.COLOR_TEXT_DARKER.getFirst().getRGB());
    }

    @Inject(method = "clicked(DD)Z", at = @At("HEAD"), cancellable = true)
    private void ponderer$allowClickWithoutKeyframes(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
        // Accepts any click inside a widened box, whether or not the scene has keyframes. The box
        // runs from 2 left to 4 right of the bar's x span, and from 3 above to 20 below its y
        // span. A scene of length 0 never accepts a click.
        cir.setReturnValue(field_22764 && field_22763
            && ponder.getActiveScene().getTotalTime() > 0
            && mouseX >= method_46426() - 2 && mouseX < method_46426() + method_25368() + 4
            && mouseY >= method_46427() - 3 && mouseY < method_46427() + method_25364() + 20);
    }

    @Inject(method = "setFocused(Z)V", at = @At("HEAD"), cancellable = true)
    private void ponderer$retainFocusWhileScrubbing(boolean focused, CallbackInfo ci) {
        // Skips the bar's own setFocused body entirely and runs only the superclass version.
        super.method_25365(focused);
        ci.cancel();
    }

    @Inject(method = "onClick(DD)V", at = @At("HEAD"), cancellable = true)
    private void ponderer$seekToClickedProgress(double mouseX, double mouseY, CallbackInfo ci) {
        // Replaces the original click handling with the snapping seek.
        ponderer$seekToMouse(mouseX);
        ci.cancel();
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double dragX, double dragY) {
        ponderer$seekToMouse(mouseX);
    }

    @Unique
    private void ponderer$seekToMouse(double mouseX) {
        PonderScene activeScene = ponder.getActiveScene();
        int totalTime = activeScene.getTotalTime();
        // With no length there is nothing to seek, and the progress animation is left alone.
        if (totalTime <= 0) return;

        // The track spans 4 pixels more than method_25368(), starting 2 pixels left of
        // method_46426(). For example, with method_25368() = 196, a mouse 50 pixels into the track
        // gives 50/200 = 0.25; with totalTime 400 that is time 100. Clamping maps a mouse past
        // either end to 0 or totalTime.
        double xPercent = (mouseX - (method_46426() - 2)) / (method_25368() + 4d);
        int newTime = (int) Math.round(class_3532.method_15350(xPercent, 0d, 1d) * totalTime);
        int nearbyKeyframe = ponderer$findNearbyKeyframe(activeScene, mouseX);
        // A snap hit overrides the proportional time. A result of -2 (no hit) keeps it.
        if (nearbyKeyframe == -1) {
            newTime = 0;
        } else if (nearbyKeyframe == activeScene.getKeyframeCount()) {
            newTime = totalTime;
        } else if (nearbyKeyframe >= 0) {
            newTime = activeScene.getKeyframeTime(nearbyKeyframe);
        }

        // The progress animation restarts even when no seek happened.
        if (newTime != activeScene.getCurrentTime())
            ponder.seekToTime(newTime);
        progress.startWithValue(ponder.getActiveScene().getSceneProgress());
    }

    @Inject(method = "getHoveredKeyframeIndex", at = @At("HEAD"), cancellable = true, remap = false)
    private void ponderer$highlightNearbyKeyframe(PonderScene scene, double mouseX, CallbackInfoReturnable<Integer> cir) {
        // Replaces the original hover lookup. The result can be -1 or the keyframe count for the
        // start and end markers, as well as a keyframe index.
        cir.setReturnValue(ponderer$findNearbyKeyframe(scene, mouseX));
    }

    /**
     * Returns -1 for the start, the keyframe count for the end, a keyframe index, or -2 when
     * nothing lies within the snap distance.
     */
    @Unique
    private int ponderer$findNearbyKeyframe(PonderScene scene, double mouseX) {
        int totalTime = scene.getTotalTime();
        // An empty scene has no markers to snap to.
        if (totalTime <= 0) return -2;

        int nearestIndex = -2;
        // The comparisons use <=, so among equally close candidates the later one wins: the end
        // beats the start, and keyframes beat both.
        double nearestDistance = ponderer$SNAP_DISTANCE;

        // The start marker sits at method_46426() - 1 and the end marker at method_46426() +
        // method_25368() + 3.
        double startDistance = Math.abs(mouseX - (method_46426() - 1));
        if (startDistance <= nearestDistance) {
            nearestIndex = -1;
            nearestDistance = startDistance;
        }

        double endDistance = Math.abs(mouseX - (method_46426() + method_25368() + 3));
        if (endDistance <= nearestDistance) {
            nearestIndex = scene.getKeyframeCount();
            nearestDistance = endDistance;
        }

        for (int i = 0; i < scene.getKeyframeCount(); i++) {
            // The position is truncated from time/total × (method_25368() + 2). For example, time
            // 100, total 400 and method_25368() = 198 give 50, so the marker is at method_46426()
            // + 49.
            int keyframePos = (int) ((float) scene.getKeyframeTime(i) / totalTime * (method_25368() + 2));
            double distance = Math.abs(mouseX - (method_46426() - 1 + keyframePos));
            if (distance <= nearestDistance) {
                nearestIndex = i;
                nearestDistance = distance;
            }
        }
        return nearestIndex;
    }
}
