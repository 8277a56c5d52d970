/*
 * Both class_636 entry points, useItem and useItemOn, report their class_1268 hand to
 * InterfaceCapture.useHand at HEAD, before either method does any work, so the hand is recorded
 * even when the use later returns early.
 */
package com.cytadex.ponderer.mixin;

import com.cytadex.ponderer.interfaces.capture.InterfaceCapture;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Captures the hand used for item and block-with-item inputs. */
@Mixin(class_636.class)
public class InterfaceItemCaptureMixin {

    @Inject(method = "useItem", at = @At("HEAD"))
    private void ponderer$item(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> ci) {
        InterfaceCapture.useHand(hand);
    }

    /**
     * useItemOn also receives a class_746 player and a class_3965 hit; only the hand is forwarded.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void ponderer$itemOn(class_746 player, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> ci) {
        InterfaceCapture.useHand(hand);
    }
}
