// Stand-in for JEI's IIngredientManager (JEI is not served): the ingredient types JEI knows and their ingredients.
package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.client.renderer.Rect2i;

public interface IIngredientManager {
    Collection<IIngredientType<?>> getRegisteredIngredientTypes();

    <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType);

    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType);

    <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType);

    <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, V ingredient);

    <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> ingredientType, V ingredient,
            Rect2i area, boolean normalize);
}
