/*
 * A PonderButton 18 px tall that draws a centred text label over the standard button, fading it
 * with the button's fade animation, and uses its message as the description. The symbol
 * constructor shifts the position 4 px up and left and fixes the width at 28; setLabel swaps the
 * text in place.
 */
package com.cytadex.ponderer.runtime.viewer;

import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Small Ponder button with a centered text label and a description message.
 */
public class PonderSpeedButton extends PonderButton {

    private class_2561 label;

    public PonderSpeedButton(int xIn, int yIn, String symbol, class_2561 tooltip, Runnable callback) {
        this(xIn - 4, yIn - 4, 28, class_2561.method_43470(symbol), tooltip, callback);
    }

    public PonderSpeedButton(int x, int y, int width, class_2561 label, class_2561 tooltip, Runnable callback) {
        super(x, y, width, 18);
        // Border offset, no padding and a fade from 0 to 5 are set once here; the tooltip text
        // becomes the button's message.
        this.box.withBorderOffset(-2);
        this.label = label;
        this.withPadding(0, 0);
        this.method_25355(tooltip);
        this.withCallback(callback);
        this.enableFade(0, 5);
    }

    public void setLabel(class_2561 label) {
        this.label = label;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Hit test requires the button to be both visible and enabled and covers its full
        // rectangle, with right and bottom edges exclusive.
        if (!field_22764 || !field_22763)
            return false;
        return mouseX >= method_46426() && mouseY >= method_46427() && mouseX < method_46426() + method_25368()
                && mouseY < method_46427() + method_25364();
    }

    @Override
    public void doRender(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        super.doRender(graphics, mouseX, mouseY, partialTicks);

        float fade = this.fade.getValue(partialTicks);
        // Below a fade of 0.1 the label is not drawn at all.
        if (fade < .1f)
            return;

        graphics.method_51448().method_22903();
        // Drawn 10 above the button's z so the label sits on top of the button body.
        graphics.method_51448().method_46416(0, 0, this.z + 10);

        // Fade sets the alpha byte over white; e.g. fade 0.5 gives 127, so the colour is
        // 0x7FFFFFFF.
        int i = ((int) (fade * 0xFF)) << 24 | 0xFFFFFF;
        // (height - 8) / 2 centres an 8 px text line vertically; with height 18 that is 5.
        graphics.method_27534(class_310.method_1551().field_1772, label, method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2, i);

        graphics.method_51448().method_22909();
    }

}
