package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.ponder.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.ui.PonderFreePreview;
import com.cytadex.ponderer.ui.PonderUiPreviewAccess;
import com.cytadex.ponderer.ui.PonderUiZoomAccess;
import com.cytadex.ponderer.ui.UiAnchorPoint;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies {@code PonderSceneViewOffsetAccess}'s animated view offset after the camera transforms
 * inside {@code SceneTransform.apply}, together with the free-rotation preview's rotation, pan,
 * partial ticks and the user's zoom. Mouse picking ({@code screenToScene}) inverts the offset.
 */
@Mixin(PonderScene.SceneTransform.class)
public class SceneTransformOffsetMixin {

    @Shadow(remap = false)
    public LerpedFloat xRotation;

    @Shadow(remap = false)
    public LerpedFloat yRotation;

    /**
     * Captured at construction because apply and screenToScene take no scene argument. The preview
     * check and the view offset both need the scene.
     */
    @Unique
    private PonderScene ponderer$scene;

    /** Partial ticks of the current {@code apply}/{@code screenToScene} call, used by the scale redirect. */
    @Unique
    private float ponderer$capturedPt;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void ponderer$captureScene(PonderScene scene, CallbackInfo ci) {
        ponderer$scene = scene;
    }

    /**
     * effectiveScale falls back to this value when no preview applies.
     */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;", at = @At("HEAD"))
    private void ponderer$capturePt(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        ponderer$capturedPt = pt;
    }

    @Inject(method = "screenToScene", at = @At("HEAD"))
    private void ponderer$capturePickingPt(double x, double y, int depth, float pt, CallbackInfoReturnable<class_243> cir) {
        ponderer$capturedPt = pt;
    }

    /** UI anchor points already know their screen position, so they skip the camera projection. */
    @Inject(method = "sceneToScreen", at = @At("HEAD"), cancellable = true)
    private void ponderer$resolveUiAnchor(class_243 vec, float pt, CallbackInfoReturnable<class_241> cir) {
        if (vec instanceof UiAnchorPoint anchor)
            cir.setReturnValue(anchor.toScreen());
    }

    /** The free-rotation preview, but only while the open UI is previewing this scene. */
    @Unique
    private PonderFreePreview ponderer$preview() {
        // A preview counts only when the current screen is a PonderUI and appliesTo accepts this
        // scene. Scenes outside that preview keep their normal transform.
        if (class_310.method_1551().field_1755 instanceof PonderUI ui) {
            PonderFreePreview preview = ((PonderUiPreviewAccess) ui).ponderer$getFreePreview();
            if (preview.appliesTo(ponderer$scene))
                return preview;
        }
        return null;
    }

    /** While previewing, both rendering and picking use the preview's partial ticks. */
    @ModifyVariable(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"}, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float ponderer$previewPartialTicks(float pt) {
        PonderFreePreview preview = ponderer$preview();
        return preview == null ? pt : preview.partialTicks();
    }

    /**
     * Free-rotation preview: while the open {@code PonderUI} is previewing this scene, offset
     * the x/y rotations by the user's pitch/yaw.
     */
    @Redirect(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"},
        at = @At(value = "INVOKE", target = "Lnet/createmod/catnip/animation/LerpedFloat;getValue(F)F", remap = false))
    private float ponderer$previewRotation(LerpedFloat rotation, float pt) {
        PonderFreePreview preview = ponderer$preview();
        // Every getValue call on a LerpedFloat in these methods passes through here. Only
        // xRotation and yRotation, matched by identity, get an offset.
        float value = rotation.getValue(pt);
        if (preview != null) {
            // Add the offset onto the scene's own rotation rather than replacing it.
            if (rotation == xRotation)
                value += preview.pitch();
            if (rotation == yRotation)
                value += preview.yaw();
        }
        return value;
    }

    /** While a free-rotation preview is showing, offset the whole scene by the user's pan. */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;", at = @At("HEAD"))
    private void ponderer$previewPan(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        PonderFreePreview preview = ponderer$preview();
        // Translates at HEAD, before the method's own transforms run. unpanMouseX/Y subtract the
        // same pan so that picking matches.
        if (preview != null)
            ms.method_22904(preview.panX(), preview.panY(), 0);
    }

    /**
     * While a free-rotation preview is showing, mouse picking must invert the pan offset.
     * Ordinal 0 = {@code mouseX}, 1 = {@code mouseY}.
     */
    @ModifyVariable(method = "screenToScene", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double ponderer$unpanMouseX(double x) {
        PonderFreePreview preview = ponderer$preview();
        // Without this step, picking would be shifted by the pan relative to what is drawn.
        return preview == null ? x : x - preview.panX();
    }

    @ModifyVariable(method = "screenToScene", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private double ponderer$unpanMouseY(double y) {
        PonderFreePreview preview = ponderer$preview();
        return preview == null ? y : y - preview.panY();
    }

    /**
     * The scene scale used by rendering and picking: the scale override while it is active,
     * otherwise the scene's scale factor, multiplied by the user's zoom when the open UI owns
     * this scene.
     */
    @Redirect(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"},
        at = @At(value = "FIELD", target = "Lnet/createmod/ponder/foundation/PonderScene;scaleFactor:F", remap = false))
    private float ponderer$effectiveScale(PonderScene scene) {
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) scene;
        PonderFreePreview preview = ponderer$preview();
        // Uses the same partial ticks as previewPartialTicks, so the scale animation and the
        // rotation are sampled at one instant.
        float pt = preview == null ? ponderer$capturedPt : preview.partialTicks();
        float scale = access.ponderer$isScaleOverrideActive()
            ? access.ponderer$getScaleOverride().getValue(pt)
            : ((PonderSceneAccessor) scene).ponderer$getScaleFactor();
        // Zoom applies only to scenes listed by the open UI. For example, a scale of 1.5 with zoom
        // 2 gives 3. Rendering and picking both read this value, so they stay consistent.
        if (class_310.method_1551().field_1755 instanceof PonderUI ui
                && ((PonderUIAccessor) ui).ponderer$getScenes().contains(scene))
            scale *= ((PonderUiZoomAccess) ui).ponderer$getUserZoom();
        return scale;
    }

    /** Applies the scene's animated view offset after the camera transforms. */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;", at = @At("TAIL"))
    private void ponderer$applyViewOffset(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) ponderer$scene;
        float ox = access.ponderer$getViewOffsetX().getValue(pt);
        float oy = access.ponderer$getViewOffsetY().getValue(pt);
        float oz = access.ponderer$getViewOffsetZ().getValue(pt);
        // When all three offsets are zero, translating would change nothing, so the call is
        // skipped.
        if (ox != 0 || oy != 0 || oz != 0)
            ms.method_46416(ox, oy, oz);
    }

    /**
     * Subtract the view offset from the picked scene point, sampled at the preview's partial
     * ticks while a free-rotation preview is showing.
     */
    @Inject(method = "screenToScene", at = @At("RETURN"), cancellable = true)
    private void ponderer$pickPreviewWithViewOffset(double x, double y, int depth, float pt,
            CallbackInfoReturnable<class_243> cir) {
        PonderFreePreview preview = ponderer$preview();
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) ponderer$scene;
        // Samples at the preview's partial ticks while previewing, matching the offset that apply
        // rendered.
        float frozenPt = preview == null ? pt : preview.partialTicks();
        class_243 hit = cir.getReturnValue();
        cir.setReturnValue(hit.method_1023(
            access.ponderer$getViewOffsetX().getValue(frozenPt),
            access.ponderer$getViewOffsetY().getValue(frozenPt),
            access.ponderer$getViewOffsetZ().getValue(frozenPt)));
    }
}
