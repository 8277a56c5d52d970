/*
 * Hooks the world section element's per-layer rendering. At the start of each renderLayer call,
 * the level, this section and the render layer are recorded in the render cache. Inside that
 * method, each SuperByteBuffer.renderInto call is wrapped so that the original call still runs,
 * but with the vertex consumer returned by PonderAnimatedTextures.track for that buffer and
 * target.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.cytadex.ponderer.runtime.render.PonderAnimatedTextures;
import com.cytadex.ponderer.runtime.render.PonderRenderCache;

import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.minecraft.class_1921;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldSectionElementImpl.class)
public class WorldSectionRenderCacheMixin {

    @Inject(method = "renderLayer", at = @At("HEAD"))
    private void ponderer$trackRenderCache(PonderLevel world, class_4597 buffer,
                                           class_1921 type, class_332 graphics,
                                           float fade, float partialTicks, CallbackInfo ci) {
        // Recorded at HEAD, before any buffer in this layer is drawn, so the cache entry exists
        // even if rendering the layer draws nothing.
        PonderRenderCache.record(world, (WorldSectionElementImpl) (Object) this, type);
    }

    /* Routes the buffer's vertices through the animated-texture tracker. */
    @WrapOperation(method = "renderLayer", at = @At(value = "INVOKE",
            target = "Lnet/createmod/catnip/render/SuperByteBuffer;renderInto(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;)V"))
    private void ponderer$trackAnimatedTextures(SuperByteBuffer buffer, class_4587 pose,
                                                class_4588 target,
                                                Operation<Void> original) {
        // The pose stack and buffer pass through unchanged and only the consumer is swapped, so
        // transforms and draw order match the unhooked path.
        original.call(buffer, pose, PonderAnimatedTextures.track(buffer, target));
    }
}
