/*
 * Generated accessors expose a container screen's position, image size and hovered slot, which are
 * protected fields, to code outside the screen class.
 */
package com.cytadex.ponderer.runtime.platform.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface SandboxContainerScreenAccessor {
	@Accessor("leftPos")
	int ponderer$left();

	@Accessor("topPos")
	int ponderer$top();

	@Accessor("imageWidth")
	int ponderer$width();

	@Accessor("imageHeight")
	int ponderer$height();

	@Accessor("hoveredSlot")
	class_1735 ponderer$hoveredSlot();
}
