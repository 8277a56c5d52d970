// Stand-in for JEI's IGuiHelper (JEI is not served): drawables made by JEI.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.ingredients.ITypedIngredient;

public interface IGuiHelper {
    <V> IDrawable createDrawableIngredient(ITypedIngredient<V> ingredient);
}
