/*
 * Mixin accessor whose single setter lets other code assign class_339's height field directly.
 */
package com.cytadex.ponderer.mixin;

import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the vanilla widget height field. */
@Mixin(class_339.class)
public interface AbstractWidgetSizeAccessor {

    @Accessor("height")
    void ponderer$setHeight(int height);
}
