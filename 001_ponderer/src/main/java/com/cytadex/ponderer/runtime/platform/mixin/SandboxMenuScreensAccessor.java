/*
 * Static accessor for the map from menu type to screen factory; Mixin replaces the body, so the
 * AssertionError fires only if the mixin did not apply.
 */
package com.cytadex.ponderer.runtime.platform.mixin;

import java.util.Map;

import net.minecraft.class_3917;
import net.minecraft.class_3929;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3929.class)
public interface SandboxMenuScreensAccessor {
	@Accessor("SCREENS")
	static Map<class_3917<?>, ?> ponderer$screenFactories() {
		throw new AssertionError();
	}
}
