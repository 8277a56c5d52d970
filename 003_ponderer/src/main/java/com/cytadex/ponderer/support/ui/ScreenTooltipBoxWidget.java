package com.cytadex.ponderer.support.ui;

import net.createmod.catnip.gui.widget.BoxWidget;

/**
 * A box button whose message is the tooltip its screen draws for it, so the screen can place the
 * tooltip above everything else it renders.
 */
public class ScreenTooltipBoxWidget extends BoxWidget {
    public ScreenTooltipBoxWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
