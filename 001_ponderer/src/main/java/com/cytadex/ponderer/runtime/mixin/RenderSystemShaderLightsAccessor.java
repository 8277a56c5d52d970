/*
 * Gives read access to RenderSystem's static shaderLightDirections array through a Mixin accessor
 * interface.
 */
package com.cytadex.ponderer.runtime.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderSystem.class)
public interface RenderSystemShaderLightsAccessor {
    /**
     * Mixin replaces the throwing body when the class loads; remap = false looks the field up by
     * exactly this name.
     */
    @Accessor(value = "shaderLightDirections", remap = false)
    static Vector3f[] ponderer$getShaderLightDirections() { throw new AssertionError(); }
}
