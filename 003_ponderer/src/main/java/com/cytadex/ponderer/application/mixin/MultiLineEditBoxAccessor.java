/*
 * Mixin interface that lets other code read the target class's textField and call its
 * seekCursorScreen; cast an instance of that class to use it.
 */
package com.cytadex.ponderer.application.mixin;

import net.minecraft.class_7529;
import net.minecraft.class_7530;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_7529.class)
public interface MultiLineEditBoxAccessor {

    @Accessor("textField")
    class_7530 ponderer$getTextField();

    @Invoker("seekCursorScreen")
    void ponderer$seekCursorScreen(double mouseX, double mouseY);
}
