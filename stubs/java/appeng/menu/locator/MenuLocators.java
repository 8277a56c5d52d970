// Stand-in for AE2's MenuLocators (AE2 is not served): locators of block entity and part hosts and their wire form
// (a kind byte, the block position, and for a part its side).
package appeng.menu.locator;

import appeng.api.parts.IPartHost;
import appeng.parts.AEBasePart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

public final class MenuLocators {
    private MenuLocators() {
    }

    public static MenuHostLocator forBlockEntity(BlockEntity blockEntity) {
        return new At(blockEntity.getBlockPos(), null);
    }

    public static MenuHostLocator forPart(AEBasePart part) {
        return new At(part.getBlockEntity().getBlockPos(), part.getSide());
    }

    public static void writeToPacket(FriendlyByteBuf buf, MenuHostLocator locator) {
        At at = (At) locator;
        buf.writeBoolean(at.side != null);
        buf.writeBlockPos(at.pos);
        if (at.side != null) {
            buf.writeEnum(at.side);
        }
    }

    public static MenuHostLocator readFromPacket(FriendlyByteBuf buf) {
        boolean part = buf.readBoolean();
        BlockPos pos = buf.readBlockPos();
        return new At(pos, part ? buf.readEnum(Direction.class) : null);
    }

    /** A block entity's position, and the side of the part when the host is a part. */
    private record At(BlockPos pos, @Nullable Direction side) implements MenuHostLocator {
        @Override
        public <T> T locate(Player player, Class<T> hostInterface) {
            Object host = player.level().getBlockEntity(pos);
            if (side != null) {
                host = host instanceof IPartHost partHost ? partHost.getPart(side) : null;
            }
            return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
        }
    }
}
