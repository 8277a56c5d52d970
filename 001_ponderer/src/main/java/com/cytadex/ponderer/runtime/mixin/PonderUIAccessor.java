package com.cytadex.ponderer.runtime.mixin;

import java.util.List;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PonderUI.class)
public interface PonderUIAccessor {
    /**
     * Every scene the screen holds, not only the active one.
     */
    @Accessor(value = "scenes", remap = false)
    List<PonderScene> ponderer$getScenes();

    @Accessor(value = "slowMode", remap = false)
    PonderButton ponderer$getSlowMode();

    @Accessor(value = "identifyMode", remap = false)
    void ponderer$setIdentifyMode(boolean identifyMode);
}
