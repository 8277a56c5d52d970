// Stand-in for AE2's SelectedPart (AE2 is not served): the part found at a point, or none.
package appeng.api.parts;

import appeng.parts.AEBasePart;
import org.jetbrains.annotations.Nullable;

public class SelectedPart {
    @Nullable
    public final AEBasePart part;

    public SelectedPart(@Nullable AEBasePart part) {
        this.part = part;
    }
}
