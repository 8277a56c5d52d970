// Stand-in for JEI's IPlatformFluidHelper (JEI is not served): the loader's fluid ingredient type and its stacks.
package mezz.jei.api.helpers;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.core.Holder;
import net.minecraft.world.level.material.Fluid;

public interface IPlatformFluidHelper<T> {
    IIngredientType<T> getFluidIngredientType();

    T create(Holder<Fluid> fluid, long amount);
}
