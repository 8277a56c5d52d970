// Stand-in for Ponder's PonderGuiTextures: the GUI texture regions Ponder draws (drawing is a no-op).
package net.createmod.ponder.enums;

import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Texture regions of Ponder's GUI sheets, each with sheet, offset and size; both render methods
 * draw nothing in this stub, whereas Ponder blits the region.
 */
public enum PonderGuiTextures {
    SPEECH_TOOLTIP_BACKGROUND("widgets", 0, 24, 8, 8),
    SPEECH_TOOLTIP_COLOR("widgets", 8, 24, 8, 8),
    ICON_CONFIG_RESET("icons", 0, 0, 16, 16),
    ICON_CONFIG_DISCARD("icons", 16, 0, 16, 16),
    ICON_PONDER_RIGHT("icons", 32, 0, 16, 16),
    ICON_PONDER_REPLAY("icons", 48, 0, 16, 16),
    ICON_CONFIG_PREV("icons", 64, 0, 16, 16),
    ICON_CONFIG_NEXT("icons", 80, 0, 16, 16);

    public final ResourceLocation location;
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;

    PonderGuiTextures(String location, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("ponder", "textures/gui/" + location + ".png");
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public void render(GuiGraphics graphics, int x, int y) {
    }

    /** The texture region as a stencil of its own size. */
    public DelegatedStencilElement asStencil() {
        return new DelegatedStencilElement().withStencilRenderer((graphics, w, h, alpha) -> render(graphics, 0, 0)).withBounds(width, height);
    }

    public void render(GuiGraphics graphics, int x, int y, Color color) {
    }
}
