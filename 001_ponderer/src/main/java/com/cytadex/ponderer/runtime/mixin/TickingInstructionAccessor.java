/*
 * Mixin accessor interface that lets other code read the totalTicks field of Ponder's
 * TickingInstruction.
 */
package com.cytadex.ponderer.runtime.mixin;

import net.createmod.ponder.foundation.instruction.TickingInstruction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(TickingInstruction.class)
public interface TickingInstructionAccessor {
	/**
	 * remap = false makes Mixin look up the field by this exact name.
	 */
	@Accessor(value = "totalTicks", remap = false)
	int ponderer$getTotalTicks();
}
