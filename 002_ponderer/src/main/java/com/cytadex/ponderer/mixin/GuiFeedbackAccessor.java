package com.cytadex.ponderer.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accesses the action bar overlay message and its display time. */
@Mixin(class_329.class)
public interface GuiFeedbackAccessor {

    /**
     * Returns the message currently shown in the action bar.
     */
    @Accessor("overlayMessageString")
    class_2561 ponderer$getOverlayMessage();

    /**
     * The time is counted in ticks. Writing it changes how long the current message stays up.
     */
    @Accessor("overlayMessageTime")
    void ponderer$setOverlayMessageTime(int ticks);
}
