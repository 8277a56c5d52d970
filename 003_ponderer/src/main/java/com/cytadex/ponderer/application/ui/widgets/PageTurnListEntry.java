/*
 * Wraps the Ponder previous and next icons in a two-button ActionStripListEntry and replaces its
 * layout. The two buttons are fixed 20-pixel squares at the left and right ends of the content
 * area, with the page label centred across the full row between them. Tooltips and enabled state
 * come from suppliers, so the screen that owns the row decides when each direction is available.
 */
package com.cytadex.ponderer.application.ui.widgets;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A row with a previous button, a centred page label and a next button. */
public class PageTurnListEntry extends ActionStripListEntry {
    private final Supplier<String> label;

    public PageTurnListEntry(Supplier<String> label, Runnable previous, Runnable next,
                             Supplier<String> previousTooltip, Supplier<String> nextTooltip,
                             BooleanSupplier previousActive, BooleanSupplier nextActive) {
        super(List.of(
                rowIconButton(PonderIconStencils.centered(PonderGuiTextures.ICON_CONFIG_PREV), previous,
                        () -> List.of(Component.literal(previousTooltip.get())), previousActive, false),
                rowIconButton(PonderIconStencils.centered(PonderGuiTextures.ICON_CONFIG_NEXT), next,
                        () -> List.of(Component.literal(nextTooltip.get())), nextActive, false)));
        this.label = label;
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        Font font = Minecraft.getInstance().font;
        int square = EntryTextSupport.squareSize();
        int buttonY = EntryTextSupport.fullButtonY(y, height);
        // Index 0 is the previous button and index 1 the next, following the order passed to
        // super.
        place(buttons.get(0), EntryTextSupport.contentLeft(x), buttonY, square, square);
        place(buttons.get(1), EntryTextSupport.contentRight(x, width) - square, buttonY, square, square);
        String text = label.get();
        graphics.drawString(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2, 0xFFFFFF);
        renderButtons(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public Component getNarration() {
        // Only the page label is narrated; the buttons' tooltips are not.
        return Component.literal(label.get());
    }
}
