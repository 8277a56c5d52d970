package com.cytadex.ponderer.application.ui.widgets;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.theme.Color;

/** A box button of the forms; a focused button shows as hovered, so keyboard focus is visible. */
public class FormBoxWidget extends BoxWidget {
    public FormBoxWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
        withCustomTheme(AbstractSimiWidget.COLOR_IDLE, AbstractSimiWidget.COLOR_HOVER,
                AbstractSimiWidget.COLOR_CLICK, AbstractSimiWidget.COLOR_DISABLED);
    }

    @Override
    public Couple<Color> currentGradient() {
        if (!active) return gradientDisabled;
        return isHovered() || isFocused() ? gradientHover : gradientIdle;
    }
}
