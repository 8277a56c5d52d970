// Stand-in for the game's Window: no OS window; keeps the framebuffer size and GUI scale the code reads back.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width;
    private int height;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale;

    /**
     * Takes the size directly and starts at GUI scale 1, with no OS window created.
     */
    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(1.0);
    }

    public int calculateScale(int requested, boolean forceUnicode) {
        int scale = 1;
        while (scale != requested && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) {
            scale++;
        }
        return scale;
    }

    public void setGuiScale(double scale) {
        this.guiScale = scale;
        int w = (int) (width / scale);
        this.guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        this.guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    /** The window handle; there is no OS window, so it is always 0. */
    public long getWindow() {
        return 0L;
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Same as getWidth here; the game's gives the window size, which can differ from the
     * framebuffer's.
     */
    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
