/*
 * Read-only accessors over InputWindowElement's private fields, so other code can inspect an input
 * window's scene position, pointing direction and its key, icon or item descriptor without
 * reflection.
 */
package com.cytadex.ponderer.mixin;

import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.foundation.element.InputWindowElement;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the position, direction and click/key descriptor of a Ponder input window element. */
@Mixin(InputWindowElement.class)
public interface InputWindowElementAccessor {

    @Accessor("sceneSpace")
    class_243 ponderer$getSceneSpace();

    /**
     * remap = false keeps the field name as written, unlike the sceneSpace, key and item
     * accessors, which go through remapping.
     */
    @Accessor(value = "direction", remap = false)
    Pointing ponderer$getDirection();

    @Accessor("key")
    @Nullable
    class_2960 ponderer$getKey();

    @Accessor(value = "icon", remap = false)
    @Nullable
    ScreenElement ponderer$getIcon();

    @Accessor("item")
    class_1799 ponderer$getItem();
}
