/*
 * Adapts ConfigScreenList to a top-plus-height layout, exposing its bounds through getters over
 * inherited fields and converting heights to a bottom coordinate on the way in.
 */
package com.cytadex.ponderer.ui.catnip;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class CompatConfigScreenList extends ConfigScreenList {
    public CompatConfigScreenList(class_310 client, int width, int height, int top, int entryHeight) {
        // The superclass takes a bottom edge: top 30 and height 200 give 230.
        super(client, width, height, top, top + height, entryHeight);
    }

    public int getX() { return this.field_19088; }
    public int getY() { return this.field_19085; }
    public int getRight() { return this.field_19087; }
    public int getBottom() { return this.field_19086; }
    public int getHeight() { return this.field_19086 - this.field_19085; }

    public void setX(int x) { this.method_25333(x); }
    public void updateSizeAndPosition(int width, int height, int top) {
        this.method_25323(width, height, top, top + height);
    }

    @Override
    public void method_25394(class_332 graphics, int x, int y, float partialTick) {
        // Routes through renderWidget, which calls the superclass method, so either name renders
        // the list.
        this.renderWidget(graphics, x, y, partialTick);
    }

    public void renderWidget(class_332 graphics, int x, int y, float partialTick) {
        super.method_25394(graphics, x, y, partialTick);
    }
}
