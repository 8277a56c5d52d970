// Stand-in for JEI's IJeiRuntime (JEI is not served): JEI while a world is open.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IIngredientListOverlay getIngredientListOverlay();

    IIngredientManager getIngredientManager();

    IJeiHelpers getJeiHelpers();
}
