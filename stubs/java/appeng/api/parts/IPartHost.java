// Stand-in for AE2's IPartHost (AE2 is not served): a block entity carrying parts on its sides.
package appeng.api.parts;

import appeng.parts.AEBasePart;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public interface IPartHost {
    @Nullable
    AEBasePart getPart(@Nullable Direction side);

    /** The part at a point in the block's own coordinates. */
    SelectedPart selectPartLocal(Vec3 pos);
}
