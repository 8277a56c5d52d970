/*
 * A PonderButton 18 high that draws a text label over its normal rendering and fades along with
 * the button; setLabel changes the label drawn on later frames.
 */
package com.cytadex.ponderer.ui;

import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** A Ponder button that draws a short text label. */
public class PonderSpeedButton extends PonderButton {
    private class_2561 label;

    public PonderSpeedButton(int contentX, int contentY, String label, class_2561 description, Runnable callback) {
        // Moves the given content position up and left by 4 to get the button origin, and fixes
        // the width at 28.
        this(contentX - 4, contentY - 4, 28, class_2561.method_43470(label), description, callback);
    }

    public PonderSpeedButton(int x, int y, int width, class_2561 label, class_2561 description, Runnable callback) {
        super(x, y, width, 18);
        box.withBorderOffset(-2);
        this.label = label;
        this.withPadding(0, 0);
        this.method_25355(description);
        this.withCallback(callback);
        this.enableFade(0, 5);
    }

    public void setLabel(class_2561 label) {
        this.label = label;
    }

    /** Plain rectangle hit test over the button bounds. */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Both flags field_22763 and field_22764 must be set, and the bounds are half-open, so the
        // right and bottom edges are outside.
        return this.field_22763 && this.field_22764 && mouseX >= this.method_46426() && mouseY >= this.method_46427()
                && mouseX < this.method_46426() + this.method_25368() && mouseY < this.method_46427() + this.method_25364();
    }

    @Override
    public void doRender(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        super.doRender(graphics, mouseX, mouseY, partialTicks);
        float opacity = this.fade.getValue(partialTicks);
        // Below 0.1 opacity the label is skipped, so a nearly faded button shows no text.
        if (opacity < 0.1F) {
            return;
        }

        graphics.method_51448().method_22903();
        // Drawn 10 above the button's z so the label sits over the box the superclass has just
        // rendered.
        graphics.method_51448().method_46416(0.0F, 0.0F, this.z + 10.0F);
        // Opacity becomes the alpha byte over white; for example 0.5 gives 127 and the color
        // 0x7FFFFFFF.
        int color = ((int) (opacity * 255) << 24) | 0xFFFFFF;
        // The text is centered on the button's middle; for the 18-high button its top is 5 below
        // the button's y.
        graphics.method_27534(class_310.method_1551().field_1772, this.label, this.method_46426() + this.method_25368() / 2,
                this.method_46427() + (this.method_25364() - 8) / 2, color);
        graphics.method_51448().method_22909();
    }
}
