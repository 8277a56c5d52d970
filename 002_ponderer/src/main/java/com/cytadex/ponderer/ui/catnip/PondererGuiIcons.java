/*
 * Maps each action icon either to a 16-pixel cell of Ponderer's 64-pixel action sheet or to a
 * native Ponder texture with an optional rotation, and draws it centred on a point. A button gets
 * its icon through attach, which calls asElement to wrap the icon in a 12-pixel stencil from
 * asStencil and fill it with a gradient. The stencil path scales the normal render down and forces
 * a white shader colour while drawing, then restores the previous colour.
 */
package com.cytadex.ponderer.ui.catnip;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.DelegatedStencilElement;
import net.createmod.catnip.gui.element.FadableScreenElement;
import net.createmod.catnip.gui.element.RenderElement;
import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * Action icons drawn either from Ponderer's own icon sheet or from a native
 * Ponder texture, optionally rotated.
 */
public enum PondererGuiIcons implements ScreenElement {
    /**
     * Arguments are the column and row of a 16-pixel cell; the 64-pixel sheet holds a 4 by 4 grid,
     * so each index runs from 0 to 3.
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
    /**
     * These entries draw a Ponder texture instead; COLLAPSE is the same arrow as EXPAND, turned 90
     * degrees about its centre.
     */
    REMOVE(PonderGuiTextures.ICON_CONFIG_DISCARD),
    EXPAND(PonderGuiTextures.ICON_PONDER_RIGHT),
    COLLAPSE(PonderGuiTextures.ICON_PONDER_RIGHT, 90);

    private static final class_2960 TEXTURE =
        new class_2960("ponderer", "textures/gui/action_icons.png");
    private static final int TEXTURE_ICON_SIZE = 16;
    /**
     * Side length of the stencil that asElement builds; the 16-pixel icon is scaled down to fit
     * it.
     */
    private static final int RENDERED_ICON_SIZE = 12;
    private static final int SHEET_SIZE = 64;

    /**
     * Null for sheet icons; render checks it to decide which source to draw from.
     */
    @Nullable
    private final PonderGuiTextures nativeIcon;
    private final float rotation;
    private final int u;
    private final int v;

    /**
     * Converts the cell to pixel offsets, e.g. PASTE(2, 1) gives u = 32 and v = 16.
     */
    PondererGuiIcons(int column, int row) {
        this.nativeIcon = null;
        this.rotation = 0;
        this.u = column * TEXTURE_ICON_SIZE;
        this.v = row * TEXTURE_ICON_SIZE;
    }

    PondererGuiIcons(PonderGuiTextures icon) {
        this(icon, 0);
    }

    /**
     * u and v stay 0 because render never reads them while nativeIcon is set.
     */
    PondererGuiIcons(PonderGuiTextures icon, float rotation) {
        this.nativeIcon = icon;
        this.rotation = rotation;
        this.u = 0;
        this.v = 0;
    }

    public BoxWidget attach(BoxWidget button) {
        return button.showingElement(asElement(button));
    }

    @Override
    public void render(class_332 graphics, int x, int y) {
        // The origin moves to the icon centre (x+8, y+8), so a rotation turns the icon about its
        // middle and the 16-pixel draw starts at -8,-8. The push and pop keep this transform from
        // affecting later draws.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x + 8.0F, y + 8.0F, 0);
        if (rotation != 0) {
            graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(rotation));
        }
        if (nativeIcon != null) {
            nativeIcon.render(graphics, -8, -8);
        } else {
            graphics.method_25290(TEXTURE, -8, -8, u, v, TEXTURE_ICON_SIZE, TEXTURE_ICON_SIZE,
                SHEET_SIZE, SHEET_SIZE);
        }
        graphics.method_51448().method_22909();
    }

    public RenderElement asElement(BoxWidget button) {
        // REMOVE is filled with the failure gradient, and every other icon uses the shared
        // BoxWidget gradient for that button.
        return asStencil(RENDERED_ICON_SIZE)
            .withElementRenderer(this == REMOVE ? PonderIconStencils.failGradient(button)
                : (FadableScreenElement) BoxWidget.gradientFactory.apply(button));
    }

    public DelegatedStencilElement asStencil(int size) {
        // The renderer passes the centre of the element's bounds, so the icon sits in the middle
        // of the stencil.
        return new DelegatedStencilElement()
            .withStencilRenderer((graphics, width, height, alpha) ->
                renderStencil(graphics, width / 2f, height / 2f, size))
            .withBounds(size, size);
    }

    private void renderStencil(class_332 graphics, float centerX, float centerY, int size) {
        // The shader colour is copied before it is set to white below, so the finally block can
        // put it back even if drawing throws.
        float[] previousColor = RenderSystem.getShaderColor().clone();
        graphics.method_51422(1, 1, 1, 1);
        graphics.method_51448().method_22903();
        try {
            graphics.method_51448().method_46416(centerX, centerY, 0);
            // For size 12 the scale is 0.75, and render(-8, -8) translates by 0. The icon
            // therefore stays centred on (centerX, centerY) and spans 12 pixels.
            float scale = size / (float) TEXTURE_ICON_SIZE;
            graphics.method_51448().method_22905(scale, scale, 1);
            render(graphics, -8, -8);
        } finally {
            graphics.method_51448().method_22909();
            graphics.method_51422(previousColor[0], previousColor[1], previousColor[2],
                previousColor[3]);
        }
    }
}
