// Stand-in for catnip's FadableScreenElement: something drawn in a box of the given size with an alpha.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface FadableScreenElement {
    void render(GuiGraphics graphics, int width, int height, float alpha);
}
