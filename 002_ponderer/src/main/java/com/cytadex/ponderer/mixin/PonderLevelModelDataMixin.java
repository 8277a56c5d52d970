/*
 * Mixes a getModelData method into PonderLevel that reports the model data of the block entity at
 * a given position.
 */
package com.cytadex.ponderer.mixin;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.client.model.data.ModelData;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PonderLevel.class)
public abstract class PonderLevelModelDataMixin {
    public ModelData getModelData(BlockPos pos) {
        BlockEntity blockEntity = ((PonderLevel) (Object) this).m_7702_(pos);
        // Returns ModelData.EMPTY, never null, when m_7702_ finds no block entity at that
        // position.
        return blockEntity != null ? blockEntity.getModelData() : ModelData.EMPTY;
    }
}
