package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.runtime.viewer.PonderFreePreview;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;
import com.cytadex.ponderer.runtime.viewer.PonderUiZoomAccess;
import com.cytadex.ponderer.runtime.viewer.UiAnchorPoint;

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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks both apply and screenToScene with the same preview, zoom, pan and offset changes, so
 * picking with the mouse stays in step with what is drawn.
 */
@Mixin(PonderScene.SceneTransform.class)
public class SceneTransformOffsetMixin {

    @Shadow(remap = false)
    public LerpedFloat xRotation;

    @Shadow(remap = false)
    public LerpedFloat yRotation;

    /**
     * Set when the constructor returns; every hook below reads it to decide whether the open
     * screen's preview and zoom apply to this transform.
     */
    @Unique
    private PonderScene ponderer$scene;

    /* Partial ticks of the enclosing apply/screenToScene call; used by the effective scale hook. */
    @Unique
    private float ponderer$capturedPt;

    @Inject(method = "<init>", at = @At("RETURN"), remap = false)
    private void ponderer$captureScene(PonderScene scene, CallbackInfo ci) {
        this.ponderer$scene = scene;
    }

    /**
     * Raw partial ticks, read by the scale hook only when no free preview applies; with a preview
     * the frozen value is used instead.
     */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;", at = @At("HEAD"))
    private void ponderer$capturePt(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        this.ponderer$capturedPt = pt;
    }

    /* Captures the partial ticks used while mapping screen coordinates into the scene. */
    @Inject(method = "screenToScene", at = @At("HEAD"))
    private void ponderer$capturePickingPt(double x, double y, int depth,
                                           float pt, CallbackInfoReturnable<class_243> cir) {
        this.ponderer$capturedPt = pt;
    }

    /*
     * Targets stored as a UiAnchorPoint resolve directly to their screen coordinates
     * instead of going through the scene transform.
     */
    @Inject(method = "sceneToScreen", at = @At("HEAD"), cancellable = true)
    private void ponderer$resolveUiAnchor(class_243 vec, float pt, CallbackInfoReturnable<class_241> cir) {
        if (vec instanceof UiAnchorPoint anchor) {
            cir.setReturnValue(anchor.toScreen());
        }
    }

    /**
     * Returns the free preview of the open PonderUI if it applies to this transform's scene,
     * otherwise null.
     */
    @Unique
    private PonderFreePreview ponderer$preview() {
        // Yields null unless the current screen is a PonderUI with a preview bound to this exact
        // scene, so other screens and scenes render unchanged.
        if (class_310.method_1551().field_1755 instanceof PonderUI ui && ui instanceof PonderUiPreviewAccess access) {
            PonderFreePreview fp = access.ponderer$getFreePreview();
            if (fp.appliesTo(this.ponderer$scene)) {
                return fp;
            }
        }
        return null;
    }

    /** Use the preview's frozen partial ticks during a free preview. */
    @ModifyVariable(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"}, at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float ponderer$previewPartialTicks(float pt) {
        // Hooked into both apply and screenToScene so drawing and picking evaluate the same frozen
        // frame.
        PonderFreePreview preview = ponderer$preview();
        return preview == null ? pt : preview.partialTicks();
    }

    /** Add the preview's pitch and yaw to the scene rotation angles. */
    @WrapOperation(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"}, at = @At(value = "INVOKE",
            target = "Lnet/createmod/catnip/animation/LerpedFloat;getValue(F)F", remap = false))
    private float ponderer$previewRotation(LerpedFloat rotation, float pt,
                                           Operation<Float> original) {
        PonderFreePreview preview = ponderer$preview();
        float value = original.call(rotation, pt);
        if (preview != null) {
            // Reference equality tells the two rotation fields apart; any other LerpedFloat read
            // inside these methods passes through unchanged.
            if (rotation == xRotation) {
                value += preview.pitch();
            }
            if (rotation == yRotation) {
                value += preview.yaw();
            }
        }
        return value;
    }

    /** Translate the scene by the preview's screen-space pan. */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            at = @At("HEAD"))
    private void ponderer$previewPan(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        PonderFreePreview preview = ponderer$preview();
        if (preview != null) {
            // Translated at HEAD, before the scene's own rotation and scale, so the pan moves the
            // scene in screen units and is not rotated or scaled.
            ms.method_22904(preview.panX(), preview.panY(), 0.0);
        }
    }

    /** Remove the preview pan from screen coordinates before mapping them into the scene. */
    @ModifyVariable(method = "screenToScene", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private double ponderer$unpanMouseX(double x) {
        PonderFreePreview preview = ponderer$preview();
        // Mirrors the pan translation. With panX 20, a mouse x of 120 is mapped as if it were at
        // 100.
        return preview == null ? x : x - preview.panX();
    }

    @ModifyVariable(method = "screenToScene", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private double ponderer$unpanMouseY(double y) {
        PonderFreePreview preview = ponderer$preview();
        return preview == null ? y : y - preview.panY();
    }

    /**
     * Replaces the scene's scale factor with the scale override (when active) evaluated at the
     * captured or frozen partial ticks, and multiplies in the user zoom when the scene belongs
     * to the open PonderUI.
     */
    @ModifyExpressionValue(method = {"apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;",
            "screenToScene"},
            at = @At(value = "FIELD",
                     target = "Lnet/createmod/ponder/foundation/PonderScene;scaleFactor:F", remap = false))
    private float ponderer$effectiveScale(float original) {
        PonderScene scene = this.ponderer$scene;
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) (Object) scene;
        PonderFreePreview preview = ponderer$preview();
        // Uses the same partial ticks the rest of the transform uses, so the override scale
        // animates in step with rotation.
        float pt = preview == null ? ponderer$capturedPt : preview.partialTicks();
        float scale = access.ponderer$isScaleOverrideActive()
                ? access.ponderer$getScaleOverride().getValue(pt) : original;
        // User zoom multiplies only scenes listed by the open PonderUI. For example, an override
        // of 1.5 with a zoom of 2 gives 3, while other scenes keep their own scale.
        if (class_310.method_1551().field_1755 instanceof PonderUI ui && ui instanceof PonderUiZoomAccess zoom
                && ((PonderUIAccessor) ui).ponderer$getScenes().contains(scene)) {
            scale *= zoom.ponderer$getUserZoom();
        }
        return scale;
    }

    /* Applies the scene's view offset after the rest of the transform. */
    @Inject(method = "apply(Lcom/mojang/blaze3d/vertex/PoseStack;F)Lcom/mojang/blaze3d/vertex/PoseStack;", at = @At("TAIL"))
    private void ponderer$applyViewOffset(class_4587 ms, float pt, CallbackInfoReturnable<class_4587> cir) {
        // Runs at TAIL, after rotation and scale, so the offset is a translation in scene units.
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) this.ponderer$scene;
        if (!access.ponderer$hasViewState()) {
            return;
        }
        float ox = access.ponderer$getViewOffsetX().getValue(pt);
        float oy = access.ponderer$getViewOffsetY().getValue(pt);
        float oz = access.ponderer$getViewOffsetZ().getValue(pt);
        // An all-zero offset adds no translation to the pose.
        if (ox != 0f || oy != 0f || oz != 0f) {
            ms.method_46416(ox, oy, oz);
        }
    }

    /**
     * Subtract the view offset from the picked scene point so picking matches the offset
     * rendering, using the frozen partial ticks during a free preview.
     */
    @Inject(method = "screenToScene", at = @At("RETURN"), cancellable = true)
    private void ponderer$pickPreviewWithViewOffset(double x, double y, int depth,
                                                    float pt, CallbackInfoReturnable<class_243> cir) {
        PonderFreePreview preview = ponderer$preview();
        PonderSceneViewOffsetAccess access = (PonderSceneViewOffsetAccess) this.ponderer$scene;
        // With no view state nothing was translated, so the picked point stays as returned.
        if (!access.ponderer$hasViewState()) return;
        float frozenPt = preview == null ? pt : preview.partialTicks();
        // Subtracts the same offset the TAIL translation adds, evaluated at the same partial
        // ticks, so the picked point lands on the drawn block.
        cir.setReturnValue(cir.getReturnValue().method_1023(
                access.ponderer$getViewOffsetX().getValue(frozenPt),
                access.ponderer$getViewOffsetY().getValue(frozenPt),
                access.ponderer$getViewOffsetZ().getValue(frozenPt)));
    }
}
