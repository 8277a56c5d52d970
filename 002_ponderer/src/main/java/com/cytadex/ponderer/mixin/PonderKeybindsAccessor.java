package com.cytadex.ponderer.mixin;

import net.createmod.ponder.enums.PonderKeybinds;
import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the vanilla key mapping behind a Ponder keybind. */
@Mixin(PonderKeybinds.class)
public interface PonderKeybindsAccessor {
    /**
     * Returns the vanilla key mapping that backs a Ponder keybind.
     */
    @Accessor("mapping")
    class_304 ponderer$getMapping();
}
