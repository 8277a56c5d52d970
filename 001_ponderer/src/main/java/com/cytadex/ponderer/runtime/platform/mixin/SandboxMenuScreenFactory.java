/*
 * Generated invoker on the menu-screen constructor interface: casting a registered factory to this
 * type lets code build a screen from a menu, inventory and title.
 */
package com.cytadex.ponderer.runtime.platform.mixin;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(targets = "net.minecraft.client.gui.screens.MenuScreens$ScreenConstructor")
public interface SandboxMenuScreenFactory {
	@Invoker("create")
	class_437 ponderer$create(class_1703 menu, class_1661 inventory, class_2561 title);
}
