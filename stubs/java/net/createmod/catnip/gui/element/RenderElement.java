// Stand-in for catnip's RenderElement: an element with bounds, position and alpha that draws itself.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Bounds start at 16 by 16, and rendering at a point stores that point as the position before
 * drawing.
 */
public abstract class RenderElement implements ScreenElement {
    protected int width = 16;
    protected int height = 16;
    protected float x;
    protected float y;
    protected float z;
    protected float alpha = 1;

    @SuppressWarnings("unchecked")
    public <T extends RenderElement> T withBounds(int width, int height) {
        this.width = width;
        this.height = height;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends RenderElement> T at(float x, float y) {
        this.x = x;
        this.y = y;
        return (T) this;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract void render(GuiGraphics graphics);

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        at(x, y).render(graphics);
    }
}
