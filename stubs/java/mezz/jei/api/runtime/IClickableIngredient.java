// Stand-in for JEI's IClickableIngredient (JEI is not served): an ingredient on screen that JEI can look up.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IClickableIngredient<T> {
    ITypedIngredient<T> getTypedIngredient();
}
