/*
 * Exposes the texture atlas's private map from identifier to sprite through a generated accessor,
 * used by casting an atlas instance to this interface.
 */
package com.cytadex.ponderer.runtime.mixin;

import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1059.class)
public interface TextureAtlasAccessor {

    @Accessor("texturesByName")
    Map<class_2960, class_1058> ponderer$getSprites();
}
