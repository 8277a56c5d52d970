// Stand-in for catnip's DelegatedStencilElement: a shape (the stencil) filled by another renderer, both given as callbacks.
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public class DelegatedStencilElement extends RenderElement {
    protected FadableScreenElement stencil = (graphics, width, height, alpha) -> { };
    protected FadableScreenElement element = (graphics, width, height, alpha) -> { };

    public DelegatedStencilElement() {
    }

    public DelegatedStencilElement(FadableScreenElement stencil, FadableScreenElement element) {
        this.stencil = stencil;
        this.element = element;
    }

    public DelegatedStencilElement withStencilRenderer(FadableScreenElement renderer) {
        this.stencil = renderer;
        return this;
    }

    public DelegatedStencilElement withElementRenderer(FadableScreenElement renderer) {
        this.element = renderer;
        return this;
    }

    /**
     * Draws the stencil, then the element, straight onto the screen with no masking; catnip's
     * version shows the element only inside the stencil's shape.
     */
    @Override
    public void render(GuiGraphics graphics) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, z);
        stencil.render(graphics, width, height, alpha);
        element.render(graphics, width, height, alpha);
        graphics.pose().popPose();
    }
}
