// Stand-in for JEI's IGlobalGuiHandler (JEI is not served): extra areas and ingredients under the mouse on any screen.
package mezz.jei.api.gui.handlers;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.renderer.Rect2i;

public interface IGlobalGuiHandler {
    default Collection<Rect2i> getGuiExtraAreas() {
        return List.of();
    }

    default Optional<IClickableIngredient<?>> getClickableIngredientUnderMouse(double mouseX, double mouseY) {
        return Optional.empty();
    }
}
