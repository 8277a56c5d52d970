/*
 * Checks a screen's child elements and reports whether the given point lies over a usable
 * PonderZoomSlider or a visible PonderButton.
 */
package com.cytadex.ponderer.runtime.viewer;

import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.class_364;
import net.minecraft.class_437;

public final class PonderUiInteractionHelper {

    private PonderUiInteractionHelper() {
    }

    public static boolean hasPriorityPonderButtonAt(class_437 screen, double mouseX, double mouseY) {
        for (class_364 child : screen.method_25396()) {
            // A slider counts only when both its flag fields are set; the first match returns
            // true, and false means no such control covers the point.
            if (child instanceof PonderZoomSlider slider && slider.field_22763 && slider.field_22764 && slider.method_25405(mouseX, mouseY)) {
                return true;
            }
            if (child instanceof PonderButton button && button.isVisible() && button.method_25405(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }
}
