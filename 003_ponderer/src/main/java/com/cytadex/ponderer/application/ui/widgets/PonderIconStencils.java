package com.cytadex.ponderer.application.ui.widgets;

import com.mojang.math.Axis;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.element.FadableScreenElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;

/** Ponder's own icons as button stencils, filled in the button's colours. */
public final class PonderIconStencils {
    private static final int ICON_SIZE = 16;

    private PonderIconStencils() {
    }

    /** Shows the stencil on the button, filled with the button's state gradient. */
    public static BoxWidget attach(BoxWidget button, DelegatedStencilElement stencil) {
        return button.showingElement(stencil.withElementRenderer(BoxWidget.gradientFactory.apply(button)));
    }

    public static DelegatedStencilElement centered(PonderGuiTextures icon) {
        return rotated(icon, 0f, ICON_SIZE);
    }

    /** The icon turned about its centre by the given degrees, drawn at size pixels. */
    public static DelegatedStencilElement rotated(PonderGuiTextures icon, float degrees, int size) {
        return new DelegatedStencilElement()
                .withStencilRenderer((graphics, width, height, alpha) -> {
                    graphics.pose().pushPose();
                    graphics.pose().translate(width / 2f, height / 2f, 0);
                    if (degrees != 0) graphics.pose().mulPose(Axis.ZP.rotationDegrees(degrees));
                    float scale = size / (float) ICON_SIZE;
                    graphics.pose().scale(scale, scale, 1);
                    icon.render(graphics, -ICON_SIZE / 2, -ICON_SIZE / 2);
                    graphics.pose().popPose();
                })
                .withBounds(size, size);
    }

    /** Fills in the fail colours while the button is active, and in its disabled colours otherwise. */
    public static FadableScreenElement failGradient(BoxWidget button) {
        return (graphics, width, height, alpha) -> {
            Couple<Color> gradient = button.active ? AbstractSimiWidget.COLOR_FAIL : AbstractSimiWidget.COLOR_DISABLED;
            graphics.fillGradient(0, 0, width, height, gradient.getFirst().getRGB(), gradient.getSecond().getRGB());
        };
    }
}
