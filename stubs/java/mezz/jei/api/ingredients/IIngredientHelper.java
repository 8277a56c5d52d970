// Stand-in for JEI's IIngredientHelper (JEI is not served): an ingredient type's ids and names.
package mezz.jei.api.ingredients;

import net.minecraft.resources.ResourceLocation;

public interface IIngredientHelper<V> {
    String getDisplayName(V ingredient);

    ResourceLocation getResourceLocation(V ingredient);
}
