// Stand-in for JEI's IIngredientRenderer (JEI is not served): draws an ingredient type and gives its tooltip.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface IIngredientRenderer<T> {
    void render(GuiGraphics guiGraphics, T ingredient, int x, int y);

    List<Component> getTooltip(T ingredient);

    default Font getFontRenderer(Minecraft minecraft, T ingredient) {
        return minecraft.font;
    }
}
