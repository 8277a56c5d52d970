// Stand-in for Ponder's PonderButton: the box button of the Ponder screen, in Ponder's theme colours.
package net.createmod.ponder.foundation.ui;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.theme.Color;

/**
 * Only a themed box; Ponder's own PonderButton can also show an item or icon and a key shortcut.
 */
public class PonderButton extends BoxWidget {
    public static final Couple<Color> COLOR_IDLE = Couple.create(new Color(0x60_c0c0ff, true), new Color(0x30_c0c0ff, true));
    public static final Couple<Color> COLOR_HOVER = Couple.create(new Color(0x70_ffffff, true), new Color(0x30_ffffff, true));
    public static final Couple<Color> COLOR_CLICK = Couple.create(new Color(0xff_ffffff, true), new Color(0xdd_ffffff, true));
    public static final Couple<Color> COLOR_DISABLED = Couple.create(new Color(0x80_000000, true), new Color(0x40_000000, true));

    public PonderButton(int x, int y, int width, int height) {
        super(x, y, width, height);
        withCustomTheme(COLOR_IDLE, COLOR_HOVER, COLOR_CLICK, COLOR_DISABLED);
    }

    public PonderButton(int x, int y) {
        this(x, y, 20, 20);
    }
}
