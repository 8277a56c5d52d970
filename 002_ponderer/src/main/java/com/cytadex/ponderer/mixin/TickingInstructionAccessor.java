package com.cytadex.ponderer.mixin;

import net.createmod.ponder.foundation.instruction.TickingInstruction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the full length of a ticking instruction. */
@Mixin(TickingInstruction.class)
public interface TickingInstructionAccessor {
    /**
     * remap = false because totalTicks is a Ponder field, not a Minecraft one.
     */
    @Accessor(value = "totalTicks", remap = false)
    int ponderer$getTotalTicks();
}
