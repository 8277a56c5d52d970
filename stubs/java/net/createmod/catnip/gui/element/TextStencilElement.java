// Stand-in for catnip's TextStencilElement: a line of text as a stencil, optionally centred in its bounds.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Its stencil draws the text in white, either at the top left or centred in the given size.
 */
public class TextStencilElement extends DelegatedStencilElement {
    protected final Font font;
    protected Component component;
    private boolean centerVertically;
    private boolean centerHorizontally;

    public TextStencilElement(Font font, Component component) {
        this.font = font;
        this.component = component;
        this.stencil = (graphics, width, height, alpha) -> {
            int textX = centerHorizontally ? (width - font.width(this.component)) / 2 : 0;
            int textY = centerVertically ? (height - font.lineHeight) / 2 : 0;
            graphics.drawString(font, this.component, textX, textY, 0xFFFFFF);
        };
    }

    public TextStencilElement centered(boolean vertically, boolean horizontally) {
        this.centerVertically = vertically;
        this.centerHorizontally = horizontally;
        return this;
    }
}
