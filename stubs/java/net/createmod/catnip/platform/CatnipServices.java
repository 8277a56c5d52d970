// Stand-in for catnip's CatnipServices: the loader-specific hooks catnip calls.
package net.createmod.catnip.platform;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public final class CatnipServices {
    public static final PlatformHooks HOOKS = new PlatformHooks();

    private CatnipServices() {
    }

    public static class PlatformHooks {
        /** The item a middle click on the block gives: the block's own item. */
        public ItemStack getCloneItemFromBlockstate(BlockState state, HitResult target, BlockGetter level,
                BlockPos pos, Player player) {
            return new ItemStack(state.getBlock().asItem());
        }
    }
}
