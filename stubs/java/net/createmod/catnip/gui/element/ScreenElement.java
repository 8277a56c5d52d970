// Stand-in for catnip's ScreenElement: something that draws itself at a screen position.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
