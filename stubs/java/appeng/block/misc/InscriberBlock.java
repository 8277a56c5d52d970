// Stand-in for AE2's InscriberBlock (AE2 is not served): the block of the inscriber machine.
package appeng.block.misc;

import appeng.blockentity.misc.InscriberBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class InscriberBlock extends Block implements EntityBlock {
    public InscriberBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new InscriberBlockEntity(pos, state);
    }
}
