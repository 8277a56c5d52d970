/*
 * Action icons that are drawn either from a 16 px cell of a 64×64 sheet or by delegating to a
 * Ponder texture, optionally rotated about the icon centre. render draws at 16×16. asStencil
 * scales that drawing to a requested size, centred in the stencil bounds. asElement fills a 12 px
 * stencil with a gradient taken from the button, and attach installs the result on a BoxWidget.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.element.FadableScreenElement;
import net.createmod.catnip.gui.element.RenderElement;
import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum PondererGuiIcons implements ScreenElement {
    /**
     * Several constants share a cell, for example PICK_POSITION, PICK_BLOCK, PICK_NBT and CAPTURE
     * all at (0, 0), so they look identical.
     */
    PICK_POSITION(0, 0),
    PICK_BLOCK(0, 0),
    PICK_NBT(0, 0),
    PICK_ITEM(1, 0),
    CAPTURE(0, 0),
    ADD(2, 0),
    INSERT(2, 0),
    COPY(1, 1),
    PASTE(2, 1),
    EDIT_NBT(0, 1),
    STRUCTURE(0, 2),
    LIST(0, 2),
    BROWSE_FOLDER(1, 2),
    PULL(3, 0),
    UPLOAD(3, 1),
    HISTORY(2, 2),
    IGNORE(3, 2),
    OVERWRITE(0, 3),
    EDIT_SCENE(1, 3),
    REMOVE(PonderGuiTextures.ICON_CONFIG_DISCARD),
    EXPAND(PonderGuiTextures.ICON_PONDER_RIGHT),
    /**
     * The same arrow as EXPAND, turned 90 degrees about its centre.
     */
    COLLAPSE(PonderGuiTextures.ICON_PONDER_RIGHT, 90f);

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ponderer", "textures/gui/action_icons.png");
    private static final int TEXTURE_ICON_SIZE = 16;
    private static final int RENDERED_ICON_SIZE = 12;
    /**
     * A 64 px sheet holds a 4×4 grid of 16 px cells, so columns and rows run from 0 to 3.
     */
    private static final int SHEET_SIZE = 64;

    @Nullable
    private final PonderGuiTextures nativeIcon;
    private final float rotation;
    private final int u;
    private final int v;

    /**
     * Converts a cell to pixel offsets; EDIT_SCENE at (1, 3) gives u=16, v=48.
     */
    PondererGuiIcons(int column, int row) {
        this.nativeIcon = null;
        this.rotation = 0;
        this.u = column * TEXTURE_ICON_SIZE;
        this.v = row * TEXTURE_ICON_SIZE;
    }

    PondererGuiIcons(PonderGuiTextures nativeIcon) {
        this(nativeIcon, 0);
    }

    PondererGuiIcons(PonderGuiTextures nativeIcon, float rotation) {
        this.nativeIcon = nativeIcon;
        this.rotation = rotation;
        // u and v are not read when a native icon is drawn.
        this.u = 0;
        this.v = 0;
    }

    public BoxWidget attach(BoxWidget button) {
        return button.showingElement(asElement(button));
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        // Moves to the icon centre so that a rotation pivots there, then draws at -8, -8 relative
        // to it.
        graphics.pose().pushPose();
        graphics.pose().translate(x + 8f, y + 8f, 0);
        if (rotation != 0) {
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotation));
        }
        if (nativeIcon != null) {
            nativeIcon.render(graphics, -8, -8);
        } else {
            graphics.blit(TEXTURE, -8, -8, u, v, TEXTURE_ICON_SIZE, TEXTURE_ICON_SIZE, SHEET_SIZE, SHEET_SIZE);
        }
        graphics.pose().popPose();
    }

    /**
     * REMOVE gets the fail gradient; every other icon uses the button's standard gradient.
     */
    public RenderElement asElement(BoxWidget button) {
        return asStencil(RENDERED_ICON_SIZE)
                .withElementRenderer(this == REMOVE ? PonderIconStencils.failGradient(button)
                        : (FadableScreenElement) BoxWidget.gradientFactory.apply(button));
    }

    /**
     * The stencil renderer centres the icon in whatever width and height it is given; the bounds
     * are an iconSize square.
     */
    public DelegatedStencilElement asStencil(int iconSize) {
        return new DelegatedStencilElement()
                .withStencilRenderer((graphics, width, height, alpha) ->
                        renderStencil(graphics, width / 2f, height / 2f, iconSize))
                .withBounds(iconSize, iconSize);
    }

    private void renderStencil(GuiGraphics graphics, float centerX, float centerY, int iconSize) {
        // Saves the shader colour and forces white so the sheet is not tinted; the finally block
        // restores colour and pose even if drawing throws.
        float[] previousColor = RenderSystem.getShaderColor().clone();
        graphics.setColor(1, 1, 1, 1);
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(centerX, centerY, 0);
            // Example at size 12: scale is 0.75. render at -8 adds 8 back, giving 0, so the 16 px
            // icon spans -6 to 6 around the stencil centre.
            float scale = iconSize / (float) TEXTURE_ICON_SIZE;
            graphics.pose().scale(scale, scale, 1);
            render(graphics, -8, -8);
        } finally {
            graphics.pose().popPose();
            graphics.setColor(previousColor[0], previousColor[1], previousColor[2], previousColor[3]);
        }
    }
}
