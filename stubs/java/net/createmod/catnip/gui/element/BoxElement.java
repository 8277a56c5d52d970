// Stand-in for catnip's BoxElement: a framed box with background and gradient border; drawn as a filled rectangle.
package net.createmod.catnip.gui.element;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;

public class BoxElement {
    public static final Color COLOR_BACKGROUND_FLAT = new Color(0xff_000000, true);
    public static final Color COLOR_BACKGROUND_TRANSPARENT = new Color(0xdd_000000, true);
    private Color background = new Color(0xff000000, true);
    private Couple<Color> border = Couple.create(new Color(0x40ffeedd, true), new Color(0x20ffeedd, true));
    private int borderOffset = 2;
    private float x;
    private float y;
    private float z;
    private int width = 16;
    private int height = 16;

    public BoxElement withBackground(Color color) {
        this.background = color;
        return this;
    }

    public BoxElement gradientBorder(Couple<Color> colors) {
        this.border = colors;
        return this;
    }

    public BoxElement withBorderOffset(int offset) {
        this.borderOffset = offset;
        return this;
    }

    public BoxElement at(float x, float y) {
        return at(x, y, z);
    }

    public BoxElement at(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public BoxElement withBounds(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Couple<Color> getBorder() {
        return border;
    }

    /**
     * Fills only the background, grown by borderOffset on each side, and never draws the border;
     * catnip's BoxElement also draws its gradient border.
     */
    public void render(GuiGraphics graphics) {
        int left = (int) x - borderOffset;
        int top = (int) y - borderOffset;
        graphics.fill(left, top, (int) x + width + borderOffset, (int) y + height + borderOffset,
                background.getRGB());
    }
}
