package com.cytadex.ponderer.runtime.mixin;

import net.createmod.ponder.foundation.PonderScene;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PonderScene.class)
public interface PonderSceneAccessor {
    /**
     * Reads and writes the scene's own scaleFactor field directly.
     */
    @Accessor(value = "scaleFactor", remap = false)
    float ponderer$getScaleFactor();

    @Accessor(value = "scaleFactor", remap = false)
    void ponderer$setScaleFactor(float scaleFactor);
}
