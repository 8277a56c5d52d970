package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.cytadex.ponderer.runtime.api.PlaybackInputLocks;
import com.cytadex.ponderer.runtime.api.PlaybackPreferences;
import com.cytadex.ponderer.runtime.api.PlaybackUiExtensions;
import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.viewer.PonderFreePreview;
import com.cytadex.ponderer.runtime.viewer.PonderSmallHint;
import com.cytadex.ponderer.runtime.viewer.PonderTextListWidget;
import com.cytadex.ponderer.runtime.viewer.PonderUiFeaturesAccess;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;
import com.cytadex.ponderer.runtime.viewer.PonderUiZoomAccess;
import com.cytadex.ponderer.runtime.viewer.PonderZoomSlider;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.AbstractPonderScreen;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_4068;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runtime Ponder UI enhancements: zoom slider, free preview, split text list panel,
 * preview keys and the related render-layer adjustments.
 */
@Mixin(value = PonderUI.class, priority = 1100)
public abstract class PonderUIMixin extends AbstractPonderScreen implements PonderUiZoomAccess, PonderUiPreviewAccess, PonderUiFeaturesAccess {

    /**
     * Per-UI player-enhancement flag, captured once at init. When false the hooks
     * leave Ponder's own behaviour in place.
     */
    @Unique
    private boolean ponderer$enhanced;

    /**
     * Read by other hooks and classes; its value is fixed at init time, not re-evaluated per call.
     */
    @Override
    public boolean ponderer$playerEnhanced() {
        return ponderer$enhanced;
    }

    /**
     * Runs at HEAD so the flag is set before the TAIL hook decides whether to add widgets. Each
     * init re-run reads the feature policy again.
     */
    @Inject(method = "init", at = @At("HEAD"))
    private void ponderer$capturePlayerPolicy(CallbackInfo ci) {
        ponderer$enhanced = RuntimeFeatures.playerEnabled();
    }

    @Shadow(remap = false)
    protected abstract void replay();

    /**
     * Stays within 0.2 to 5.0 once set through the setter; starts at 1.0.
     */
    @Unique
    private float ponderer$userZoom = 1.0f;

    /** In-screen zoom slider widget. */
    @Unique
    private PonderZoomSlider ponderer$zoomSlider;

    /** Free-preview control. */
    @Unique
    private PonderFreePreview ponderer$freePreview;

    /** Whether the held Space key was already consumed (swallow key auto-repeat so one press toggles once). */
    @Unique
    private boolean ponderer$previewSpaceHeld;

    /** Same auto-repeat suppression for the preview resume key (Q). */
    @Unique
    private boolean ponderer$previewResumeHeld;

    /** Same auto-repeat suppression for the preview text-visibility key (T). */
    @Unique
    private boolean ponderer$previewTextHeld;

    /** Split-view text list panel. */
    @Unique
    private PonderTextListWidget ponderer$textList;

    @Override
    public PonderFreePreview ponderer$getFreePreview() {
        // Created lazily and kept for the life of this UI, so hooks that run before init still get
        // a non-null preview.
        if (ponderer$freePreview == null) {
            ponderer$freePreview = new PonderFreePreview((PonderUI) (Object) this);
        }
        return ponderer$freePreview;
    }

    @Override
    public float ponderer$getUserZoom() {
        return ponderer$userZoom;
    }

    @Override
    public void ponderer$setUserZoom(float zoom) {
        // Out-of-range input is clamped, e.g. 7.5 becomes 5.0 and 0.1 becomes 0.2. The slider is
        // null on unenhanced UIs or before init.
        ponderer$userZoom = class_3532.method_15363(zoom, 0.2f, 5.0f);
        if (ponderer$zoomSlider != null) ponderer$zoomSlider.refreshValue();
    }

    protected PonderUIMixin() { super(); }

    /** Add the zoom slider, free-preview button and text list panel after Create's buttons exist. */
    @Inject(method = "init", at = @At("TAIL"))
    private void ponderer$addEditButton(CallbackInfo ci) {
        // Unenhanced UIs never get these widgets, so the slider and text list stay null for them.
        if (!ponderer$enhanced) return;
        PonderUI self = (PonderUI) (Object) this;
        ponderer$zoomSlider = method_37063(new PonderZoomSlider(self));
        method_37063(ponderer$getFreePreview().createButton(ponderer$zoomSlider));
        var textList = new PonderTextListWidget(self);
        if (ponderer$textList != null) textList.setPanelVisible(ponderer$textList.isPanelVisible()); // keep visibility across init re-runs
        ponderer$textList = textList;
        method_37063(ponderer$textList);
        // Left-click on the slow-mode button toggles the text list panel.
        PonderUIAccessor accessor = (PonderUIAccessor) this;
        PonderButton slowMode = accessor.ponderer$getSlowMode();
        // No callback is attached if the accessor has no slow-mode button.
        if (slowMode != null) slowMode.withCallback(textList::togglePanel);
    }

    /** Re-draw the children above Create's widgets and overlay at the end of renderWindow. */
    @Inject(method = "renderWindow", at = @At("TAIL"))
    private void ponderer$renderWidgetsOnTop(class_332 graphics, int mouseX, int mouseY,
                                             float partialTicks, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // Push, translate and pop must stay balanced. A Z of 7200 is above the 6500 used for
        // renderWidgets and the 5000 used for the scene, so these children end up over both.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 7200.0F);
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 renderable)
                renderable.method_25394(graphics, mouseX, mouseY, partialTicks);
        }
        graphics.method_51448().method_22909();
        // Tooltip drawn outside the translated block.
        ponderer$getFreePreview().renderButtonTooltip(graphics, mouseX, mouseY);
    }

    /** While previewing, keep identify mode on and refresh the identified item each frame. */
    @Inject(method = "renderWindow", at = @At("HEAD"))
    private void ponderer$updatePreviewHover(class_332 graphics, int mouseX, int mouseY,
                                             float partialTicks, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // Identify mode is forced on every frame while previewing, but it is not switched back off
        // here when the preview ends.
        if (ponderer$getFreePreview().isActive()) {
            ((PonderUIAccessor) this).ponderer$setIdentifyMode(true);
            PonderUI self = (PonderUI) (Object) this;
            self.updateIdentifiedItem(self.getActiveScene());
        }
    }

    /** Don't enter Create's editing-mode click handling while previewing. */
    @ModifyExpressionValue(
            method = "mouseClicked",
            at = @At(value = "INVOKE", target = "Lnet/createmod/ponder/foundation/PonderIndex;editingModeActive()Z", remap = false))
    private boolean ponderer$skipPreviewClipboard(boolean original) {
        if (!ponderer$enhanced) return original;
        // Only ever turns the editing-mode check off, and only while the preview is active.
        return original && !ponderer$getFreePreview().isActive();
    }

    /** While previewing with preview text visible, don't treat the overlay as being in identify mode. */
    @ModifyExpressionValue(
            method = "renderOverlay",
            at = @At(value = "FIELD", target = "Lnet/createmod/ponder/foundation/ui/PonderUI;identifyMode:Z",
                    ordinal = 0, remap = false))
    private boolean ponderer$keepPreviewTextVisible(boolean original) {
        if (!ponderer$enhanced) return original;
        PonderFreePreview preview = ponderer$getFreePreview();
        // Identify mode passes through unchanged unless the preview is active and its text is
        // visible.
        return original && (!preview.isActive() || !preview.isTextVisible());
    }

    /** Lift the whole renderWidgets pass above the scene. */
    @Inject(method = "renderWidgets", at = @At("HEAD"))
    private void ponderer$liftRenderWidgetsAboveScene(class_332 graphics, int mouseX,
                                                      int mouseY, float partialTicks, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // Must be matched by the pop at RETURN. Both hooks test the same flag, which changes only
        // at init, so every push gets its pop.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 6500.0F);
    }

    /** Pop the lift pushed at the HEAD of {@link #ponderer$liftRenderWidgetsAboveScene}. */
    @Inject(method = "renderWidgets", at = @At("RETURN"))
    private void ponderer$popRenderWidgetsLift(class_332 graphics, int mouseX, int mouseY,
                                               float partialTicks, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        graphics.method_51448().method_22909();
    }

    /** While previewing, seeking restarts the scene and resets the custom view instead of calling
     *  {@code replay()}. Off-preview seek is untouched. */
    @Redirect(
            method = "seekToTime",
            at = @At(value = "INVOKE", target = "Lnet/createmod/ponder/foundation/ui/PonderUI;replay()V",
                    remap = false),
            remap = false)
    private void ponderer$rewindPreviewForSeek(PonderUI ui) {
        // The redirect replaces the replay call, so unenhanced UIs must call it themselves.
        if (!ponderer$enhanced) { replay(); return; }
        if (ponderer$getFreePreview().isActive()) {
            PonderScene scene = ui.getActiveScene();
            // Calling begin directly instead of replay avoids the replay HEAD hook, which would
            // stop the preview in the middle of a seek.
            scene.begin();
            ponderer$resetCustomView(scene);
        } else {
            replay();
        }
    }

    /** Let the free preview refresh once the seek has completed. */
    @Inject(method = "seekToTime", at = @At("TAIL"), remap = false)
    private void ponderer$freezePreviewAfterSeek(int time, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // Runs after the whole seek, so the preview sees the scene at the target time.
        ponderer$getFreePreview().refreshAfterSeek();
    }

    /** Replaying the scene stops the free preview. */
    @Inject(method = "replay", at = @At("HEAD"), remap = false)
    private void ponderer$stopPreviewOnReplay(CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // Stopped at HEAD, before the replay itself runs.
        ponderer$getFreePreview().stop();
    }

    /** Replaying the scene resets the custom view. */
    @Inject(method = "replay", at = @At("TAIL"), remap = false)
    private void ponderer$resetViewOnReplay(CallbackInfo ci) {
        // No enhanced check: the view reset happens on every replay, for every UI.
        PonderUI self = (PonderUI) (Object) this;
        ponderer$resetCustomView(self.getActiveScene());
    }

    /** A successful scroll resets the custom view and, when enhanced, stops the free preview. */
    @Inject(method = "scroll", at = @At("RETURN"), remap = false)
    private void ponderer$resetViewOnScroll(boolean forward, CallbackInfoReturnable<Boolean> cir) {
        // A false return means the scroll did not happen; nothing is reset then. Unenhanced UIs
        // still get the view reset but never touch the preview.
        if (!ponderer$enhanced) {
            if (cir.getReturnValue()) ponderer$resetCustomView(((PonderUI) (Object) this).getActiveScene());
            return;
        }
        if (!cir.getReturnValue()) return;
        ponderer$getFreePreview().stop();
        PonderUI self = (PonderUI) (Object) this;
        ponderer$resetCustomView(self.getActiveScene());
    }

    /** Route the mouse wheel to a text list panel under the cursor; otherwise let the free preview
     *  handle it, falling through to Create if it doesn't. */
    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void ponderer$routeScrollToTextList(double mouseX, double mouseY, double scrollX, double scrollY,
                                                CallbackInfoReturnable<Boolean> cir) {
        if (!ponderer$enhanced) return;
        // The first panel under the cursor wins. If it does not consume the wheel, the event goes
        // on to Create and never reaches the preview.
        for (class_364 child : this.method_25396()) {
            if (child instanceof PonderTextListWidget panel && panel.method_25405(mouseX, mouseY)) {
                if (panel.method_25401(mouseX, mouseY, scrollX, scrollY)) cir.setReturnValue(true);
                return;
            }
        }
        // The preview only sees the wheel when no panel is under the cursor.
        if (ponderer$getFreePreview().mouseScrolled(mouseX, mouseY, scrollY)) cir.setReturnValue(true);
    }

    /** Draw the text-progress hint below the slow-mode button while it is hovered. */
    @Inject(method = "renderHoverTooltips", at = @At("TAIL"))
    private void ponderer$renderEditButtonTooltip(class_332 graphics, int tooltipColor, CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        int tooltipY = field_22790 - 16;

        PonderButton slowMode = ((PonderUIAccessor) this).ponderer$getSlowMode();
        if (slowMode != null && slowMode.isVisible() && slowMode.method_25367()) {
            // The hint key is inverted relative to the preference: when text progress is on, the
            // default-off hint is shown.
            class_2561 hint = class_2561.method_43471(
                    PlaybackPreferences.textProgress()
                            ? "ponderer.ui.text_progress.default_off_hint" : "ponderer.ui.text_progress.default_on_hint");
            int buttonBottom = slowMode.method_46427() + slowMode.method_25364() + 4;
            PonderSmallHint.render(graphics, hint, slowMode.method_46426() + 5, buttonBottom, tooltipY, tooltipColor);
        }
    }

    /** Reset the scene's view offset and, if a default scale was stored, restore it as the scale
     *  factor; the stored default is cleared afterwards. */
    private static void ponderer$resetCustomView(PonderScene scene) {
        // Scenes without view-offset access are left untouched.
        if (!(scene instanceof PonderSceneViewOffsetAccess view)) return;
        view.ponderer$resetViewOffset();
        if (scene instanceof PonderSceneAccessor acc) {
            float defZ = view.ponderer$getDefaultScale();
            // NaN marks "no stored default"; isNaN is needed because NaN never compares equal.
            if (!Float.isNaN(defZ)) {
                acc.ponderer$setScaleFactor(defZ);
            }
        }
        // Cleared even when the scale could not be set, so a later reset will not reapply a stale
        // default.
        view.ponderer$setDefaultScale(Float.NaN);
    }

    /** Advance the free preview each tick. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ponderer$tickPlaybackPreview(CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // At HEAD, the preview advances before Create's own tick logic.
        ponderer$getFreePreview().tick();
    }

    /**
     * Mouse clicks: the zoom slider takes the click first, then the free preview;
     * a right-click on the slow-mode button flips the text-progress preference and
     * the text list panel visibility (unless input is locked).
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void ponderer$onPickClick(double x, double y, int button, CallbackInfoReturnable<Boolean> cir) {
        if (!ponderer$enhanced) return;
        // The slider sees the click before the preview. The drag state is set true only for button
        // 0.
        if (ponderer$zoomSlider != null && ponderer$zoomSlider.method_25402(x, y, button)) {
            this.method_25395(ponderer$zoomSlider); // set input focus so dragging works
            this.method_25398(button == 0);
            cir.setReturnValue(true);
            return;
        }
        if (ponderer$getFreePreview().mouseClicked(x, y, button)) {
            cir.setReturnValue(true);
            return;
        }
        // The lock only gates the slow-mode right-click; slider and preview clicks are handled
        // regardless.
        if (!PlaybackInputLocks.isLocked()) {
            PonderButton slowMode = ((PonderUIAccessor) this).ponderer$getSlowMode();
            if (button == 1 && slowMode != null && slowMode.field_22763 && slowMode.field_22764
                    && slowMode.isVisible() && slowMode.method_25405(x, y)) {
                boolean enabled = !PlaybackPreferences.textProgress();
                PlaybackPreferences.textProgress(enabled);
                // Panel visibility follows the new preference value rather than being toggled on
                // its own.
                ponderer$textList.setPanelVisible(enabled);
                slowMode.method_25354(class_310.method_1551().method_1483());
                cir.setReturnValue(true);
            }
        }
    }

    /**
     * Keyboard: <b>T</b> toggles the preview text while previewing, <b>Q</b> stops the
     * preview, <b>Space</b> toggles the preview unless input is locked. Auto-repeat is
     * swallowed through the held flags, so one press acts once.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { // keyPressed
        // Extensions get the key first, even on unenhanced UIs.
        if (PlaybackUiExtensions.keyPressed(this, keyCode, scanCode, modifiers)) return true;
        if (!ponderer$enhanced) return super.method_25404(keyCode, scanCode, modifiers);
        // The held flag keeps T claimed after the preview ends, so auto-repeats until release
        // never reach Create.
        if (keyCode == GLFW.GLFW_KEY_T && (ponderer$getFreePreview().isActive() || ponderer$previewTextHeld)) {
            if (!ponderer$previewTextHeld) { ponderer$previewTextHeld = true; ponderer$getFreePreview().toggleTextVisibility(); }
        } else if (keyCode == GLFW.GLFW_KEY_Q && (ponderer$getFreePreview().isActive() || ponderer$previewResumeHeld)) {
            // Each repeat calls stop again, but the held flag keeps Q swallowed once the preview
            // has ended.
            ponderer$previewResumeHeld = true;
            ponderer$getFreePreview().stop();
        } else if (keyCode == GLFW.GLFW_KEY_SPACE && !PlaybackInputLocks.isLocked()) {
            // When input is locked, Space falls through to the default handling.
            if (!ponderer$previewSpaceHeld) { ponderer$previewSpaceHeld = true; ponderer$getFreePreview().toggle(); }
        } else {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        return true;
    }

    @Override
    public boolean method_16803(int keyCode, int scanCode, int modifiers) { // keyReleased
        if (!ponderer$enhanced) return super.method_16803(keyCode, scanCode, modifiers);
        if (keyCode == GLFW.GLFW_KEY_T && ponderer$previewTextHeld) {
            ponderer$previewTextHeld = false;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_Q && ponderer$previewResumeHeld) {
            ponderer$previewResumeHeld = false;
            return true;
        }
        // Space release is always consumed on enhanced UIs, even if this class never saw the
        // press.
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            ponderer$previewSpaceHeld = false;
            return true;
        }
        return super.method_16803(keyCode, scanCode, modifiers);
    }

    /** Let the free preview handle drags first, then fall back to the default handling. */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        if (!ponderer$enhanced) return super.method_25403(mouseX, mouseY, button, dragX, dragY);
        // Short-circuit: the default drag handling runs only if the preview did not take the drag.
        return ponderer$getFreePreview().mouseDragged(button, dragX, dragY)
                || super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    /** Replace the Z of the scene's first translate (before updateScreenParams) when enhanced. */
    @ModifyArg(
            method = "renderScene",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V", remap = true),
            slice = @Slice(to = @At(value = "INVOKE",
                    target = "Lnet/createmod/ponder/foundation/PonderScene$SceneTransform;updateScreenParams(IID)V",
                    remap = false)),
            index = 2,
            allow = 1)
    private float ponderer$liftSceneOutOfBackgroundDepth(float z) {
        // With the slice and allow = 1, only the first translate before updateScreenParams is
        // changed. A Z of 5000 sits under the 6500 and 7200 layers.
        return ponderer$enhanced ? 5000.0F : z;
    }

    /** On close, clear the held-key flags and stop the free preview. */
    @Inject(method = "removed", at = @At("TAIL"))
    private void ponderer$onRemoved(CallbackInfo ci) {
        if (!ponderer$enhanced) return;
        // If the UI closes while a key is held, its release never arrives here, so the flags are
        // cleared to avoid swallowing the next press.
        ponderer$previewSpaceHeld = false;
        ponderer$previewResumeHeld = false;
        ponderer$previewTextHeld = false;
        ponderer$getFreePreview().stop();
    }
}
