/*
 * Renders scenes whose world RuntimeScenes owns through the scene's own camera. It aims the camera
 * from the interpolated scene transform, then gives the entity render dispatcher that camera's
 * orientation for the duration of the original render. Scenes it does not own render exactly as
 * before.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.cytadex.ponderer.runtime.api.RuntimeScenes;

import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_898;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(PonderScene.class)
public abstract class PonderSceneCameraMixin {
    @Shadow(remap = false)
    @Final
    private PonderScene.SceneCamera camera;

    @WrapMethod(method = "renderScene(Lnet/createmod/catnip/render/SuperRenderTypeBuffer;Lnet/minecraft/client/gui/GuiGraphics;F)V")
    private void ponderer$renderWithSceneCamera(SuperRenderTypeBuffer buffer, class_332 graphics,
                                                float partialTicks, Operation<Void> original) {
        PonderScene scene = (PonderScene) (Object) this;
        if (!RuntimeScenes.owns(scene.getWorld())) {
            original.call(buffer, graphics, partialTicks);
            return;
        }

        PonderScene.SceneTransform transform = scene.getTransform();
        // The camera's first angle is the negated x rotation and its second is the y rotation plus
        // 180, both taken at the current partial tick.
        this.camera.set(
                -transform.xRotation.getValue(partialTicks),
                transform.yRotation.getValue(partialTicks) + 180.0f
        );

        class_898 dispatcher = class_310.method_1551().method_1561();
        Quaternionf previousOrientation = dispatcher.method_24197();
        try {
            // The dispatcher gets a copy of the camera rotation, and the finally block puts the
            // earlier orientation back even when rendering throws.
            dispatcher.method_24196(new Quaternionf(this.camera.method_23767()));
            original.call(buffer, graphics, partialTicks);
        } finally {
            dispatcher.method_24196(previousOrientation);
        }
    }
}
