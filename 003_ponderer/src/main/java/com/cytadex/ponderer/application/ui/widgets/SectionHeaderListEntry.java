/*
 * Draws a fixed section title with SectionHeaderRenderer between the content edges that
 * EntryTextSupport gives for the row, and narrates that title.
 */
package com.cytadex.ponderer.application.ui.widgets;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A section title over a divider line. */
public class SectionHeaderListEntry extends ConfigScreenList.Entry {
    /**
     * Set once at construction, unlike the supplier-driven rows.
     */
    private final String title;

    public SectionHeaderListEntry(String title) {
        this.title = title;
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        SectionHeaderRenderer.render(graphics, Minecraft.getInstance().font, title, EntryTextSupport.contentLeft(x),
                EntryTextSupport.contentRight(x, width), y, height, false);
    }

    @Override
    public Component getNarration() {
        return Component.literal(title);
    }
}
