/*
 * Mixin accessor for Gui's private overlay message and its display time, so WorldFeedback can end
 * only its own action-bar text.
 */
package com.cytadex.ponderer.feedback.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Gui.class)
public interface GuiFeedbackAccessor {
    @Accessor("overlayMessageString")
    Component ponderer$getOverlayMessage();

    @Accessor("overlayMessageTime")
    void ponderer$setOverlayMessageTime(int time);
}
