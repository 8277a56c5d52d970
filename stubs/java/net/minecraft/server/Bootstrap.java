// Stand-in for the game's Bootstrap: loads the vanilla content classes so the built-in registries are filled.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

public class Bootstrap {
    private static volatile boolean isBootstrapped;

    /**
     * Only loads these classes; the game's bootStrap also sets up dispenser and fire behaviour and
     * freezes the built-in registries.
     */
    public static void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        touch(Fluids.class);
        touch(Blocks.class);
        touch(Items.class);
        touch(BlockEntityType.class);
        touch(EntityType.class);
        touch(MenuType.class);
        touch(SoundEvents.class);
        touch(ParticleTypes.class);
        touch(DataComponents.class);
        touch(RecipeType.class);
    }

    private static void touch(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
