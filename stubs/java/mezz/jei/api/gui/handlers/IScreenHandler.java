// Stand-in for JEI's IScreenHandler (JEI is not served): the gui properties of a screen, or null to keep JEI off it.
package mezz.jei.api.gui.handlers;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface IScreenHandler<T extends Screen> {
    @Nullable
    IGuiProperties apply(T guiScreen);
}
