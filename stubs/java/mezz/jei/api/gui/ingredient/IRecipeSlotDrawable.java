// Stand-in for JEI's IRecipeSlotDrawable (JEI is not served): a slot showing one of its ingredients, with its tooltip.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;
import net.minecraft.network.chat.Component;

public interface IRecipeSlotDrawable {
    Optional<ITypedIngredient<?>> getDisplayedIngredient();

    List<Component> getTooltip();
}
