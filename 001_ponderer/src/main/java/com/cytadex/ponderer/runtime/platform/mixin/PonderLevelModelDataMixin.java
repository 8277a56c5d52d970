package com.cytadex.ponderer.runtime.platform.mixin;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PonderLevel.class)
public abstract class PonderLevelModelDataMixin {
    /**
     * Returns the model data of the block entity at the given position in the
     * ponder level, or {@link ModelData#EMPTY} if there is none.
     */
    public ModelData getModelData(BlockPos pos) {
        // The cast through Object is needed because this class is not a PonderLevel in source; at
        // runtime the method is part of PonderLevel.
        BlockEntity be = ((PonderLevel) (Object) this).getBlockEntity(pos);
        return be != null ? be.getModelData() : ModelData.EMPTY;
    }
}
