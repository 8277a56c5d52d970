/*
 * BoxWidget defaulting to 0,0 and 24 by 24, with its border offset set to -2 and a plain rectangle
 * hit test.
 */
package com.cytadex.ponderer.ui.catnip;

import net.createmod.catnip.gui.widget.BoxWidget;

public class BoundedBoxWidget extends BoxWidget {
    public BoundedBoxWidget() {
        this(0, 0);
    }

    public BoundedBoxWidget(int x, int y) {
        this(x, y, 24, 24);
    }

    public BoundedBoxWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.box.withBorderOffset(-2);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // True only when both flags hold; right and bottom edges are exclusive, so x 10 with width
        // 24 rejects mouseX 34.
        return this.field_22763 && this.field_22764
                && mouseX >= this.method_46426() && mouseY >= this.method_46427()
                && mouseX < this.method_46426() + this.method_25368() && mouseY < this.method_46427() + this.method_25364();
    }
}
