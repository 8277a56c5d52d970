// Stand-in for JEI's IRecipeManager (JEI is not served): the recipe slots JEI draws.
package mezz.jei.api.recipe;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IRecipeManager {
    IRecipeSlotDrawable createRecipeSlotDrawable(RecipeIngredientRole role, List<Optional<ITypedIngredient<?>>> ingredients,
            Set<Integer> focusMatches, int ingredientCycleOffset);
}
