// Stand-in for AE2's AEBasePart (AE2 is not served): a part on one side of a part host.
package appeng.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AEBasePart {
    private final BlockEntity host;
    private final Direction side;

    protected AEBasePart(BlockEntity host, Direction side) {
        this.host = host;
        this.side = side;
    }

    public BlockEntity getBlockEntity() {
        return host;
    }

    public Direction getSide() {
        return side;
    }
}
