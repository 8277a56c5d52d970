// Stand-in for AE2's InscriberBlockEntity (AE2 is not served): an AE2 machine with a 3-slot inventory.
package appeng.blockentity.misc;

import appeng.blockentity.AEBaseBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class InscriberBlockEntity extends AEBaseBlockEntity {
    public static BlockEntityType<InscriberBlockEntity> TYPE;

    private final SimpleContainer inventory = new SimpleContainer(3);

    public InscriberBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    public SimpleContainer getInternalInventory() {
        return inventory;
    }
}
