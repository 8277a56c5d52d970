/*
 * Provides a horizontal zoom control for the ponder screen that keeps the zoom value on the screen
 * itself, through PonderUiZoomAccess, rather than in the widget. Slider position and zoom convert
 * both ways on a logarithmic scale: method_25344 turns the position into a zoom, and refreshValue
 * pulls a zoom changed elsewhere back into the position. method_25346 rebuilds the multiplier text
 * after either change. Rendering draws a bordered track, a filled bar, a centre tick at 1x and a
 * handle, plus hover hints placed with PonderSmallHint.
 */
package com.cytadex.ponderer.ui;

import java.util.Locale;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.foundation.ui.PonderProgressBar;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_357;
import org.lwjgl.glfw.GLFW;

public class PonderZoomSlider extends class_357 {

    /**
     * MIN_ZOOM equals 1/MAX_ZOOM, which matches the symmetric logarithmic mapping, so the two
     * slider ends land exactly on these limits.
     */
    public static final float MIN_ZOOM = 0.2F;
    public static final float MAX_ZOOM = 5.0F;
    /**
     * Space left free at the screen's right edge when placing the slider; LABEL_GAP separates the
     * label text from the track.
     */
    private static final int HEADER_MARGIN = 28;
    private static final int LABEL_GAP = 4;

    private final PonderUI ponder;
    /**
     * Same object as ponder, cast once, so the screen stays the owner of the zoom value.
     */
    private final PonderUiZoomAccess zoom;
    private final class_2561 label = class_2561.method_43471("ponderer.ui.zoom.label");
    /**
     * Last formatted multiplier text, reused as the hover hint above the handle.
     */
    private class_2561 multiplier = class_2561.method_43473();

    /**
     * Logarithmic zoom slider for the ponder screen; right-click resets the zoom to 1x.
     */
    public PonderZoomSlider(PonderUI ponder) {
        // The starting position comes from the screen's current zoom, so a new slider shows the
        // existing setting.
        super(left(ponder.field_22789), 22, sliderWidth(ponder.field_22789), 20, class_2561.method_43473(), sliderValueForZoom(((PonderUiZoomAccess) ponder).ponderer$getUserZoom()));
        this.ponder = ponder;
        this.zoom = (PonderUiZoomAccess) ponder;
        // Builds the message now, because the base constructor receives an empty one.
        method_25346();
    }

    // Maps zoom in [1/MAX_ZOOM, MAX_ZOOM] logarithmically onto [0, 1], with 1x at the centre.
    private static double sliderValueForZoom(float zoom) {
        // For example, zoom 1 gives 0.5, zoom 5 gives 1 and zoom 0.2 gives 0.
        return (Math.log(zoom) / Math.log(MAX_ZOOM) + 1.0) / 2.0;
    }

    private static int sliderWidth(int screenWidth) {
        // Width is a third of the screen width minus 62, clamped to 80..144; a 400-wide screen
        // gives 112.
        return Math.min(144, Math.max(80, (screenWidth - 62) / 3));
    }

    private static int left(int screenWidth) {
        // Right-aligns the slider: for a width of 400 it starts at 400 - 28 - 112 + 2 = 262.
        return screenWidth - HEADER_MARGIN - sliderWidth(screenWidth) + 2;
    }

    public int getBarRight() {
        return this.method_46426() + this.method_25368() - 2;
    }

    public int getPreviewButtonY() {
        return this.method_46427() + this.method_25364() / 2 + 5 + PonderSmallHint.getRowHeight(ponder);
    }

    public void refreshValue() {
        // Call this after the zoom changes elsewhere, so the position and the text follow it.
        this.field_22753 = sliderValueForZoom(zoom.ponderer$getUserZoom());
        this.method_25346();
    }

    @Override
    protected void method_25346() {
        multiplier = class_2561.method_43470(String.format(Locale.ROOT, "%.2fx", zoom.ponderer$getUserZoom()));
        method_25355(class_2561.method_43469("ponderer.ui.zoom", multiplier));
    }

    @Override
    protected void method_25344() {
        // Inverse of sliderValueForZoom: a position of 0.75 gives 5^0.5, about 2.24x.
        zoom.ponderer$setUserZoom((float) Math.pow(MAX_ZOOM, 2.0 * this.field_22753 - 1.0));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // A right-click inside an active, visible slider snaps it to the centre and 1x and
        // consumes the event; other clicks fall through to the base behaviour.
        if (button == GLFW.GLFW_MOUSE_BUTTON_2 && field_22763 && field_22764 && method_25405(mouseX, mouseY)) {
            field_22753 = 0.5;
            zoom.ponderer$setUserZoom(1.0F);
            method_25346();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        int barX = this.method_46426() + 6;
        int barY = this.method_46427() + this.method_25364() / 2;
        int barWidth = this.field_22758 - 12;

        class_327 font = ponder.getFontRenderer();
        int labelWidth = font.method_27525(label);
        int labelX = barX - 4 - LABEL_GAP - labelWidth;
        int labelY = barY - (9 - 1) / 2;
        // The label sits left of the track, outside the widget bounds, so it gets its own
        // 9-pixel-tall hit test to count as hover.
        boolean labelHovered = mouseX >= labelX
            && mouseX < labelX + labelWidth
            && mouseY >= labelY
            && mouseY < labelY + 9;
        boolean hovered = method_49606() || labelHovered;
        boolean highlighted = hovered || method_25370();

        new BoxElement()
            .withBackground(PonderUI.BACKGROUND_FLAT)
            .gradientBorder(highlighted ? PonderUI.COLOR_HOVER : PonderUI.COLOR_IDLE)
            .withBorderOffset(-2)
            .at(barX - 4, barY - 4, 400)
            .withBounds(barWidth + 8, 9)
            .render(graphics);

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(barX - 2, barY - 2, 410);
        // Fill is the inner track width times the position; with barWidth 100 and position 0.5 it
        // is 52, exactly the centre tick, so the handle rests on that mark at 1x.
        float fill = (float) ((barWidth + 4) * this.field_22753);
        Couple<Color> colors = PonderProgressBar.BAR_COLORS;
        Couple<Color> handle = highlighted ? PonderUI.COLOR_HOVER : PonderUI.COLOR_IDLE;
        // Two stacked stripes in the progress bar colours form the filled part, then a thin centre
        // tick and a wider handle centred on fill are drawn over them.
        UIRenderHelper.drawGradientRect(graphics.method_51448().method_23760().method_23761(), 0, 0, 1,
            fill, 3, colors.getFirst(), colors.getFirst());
        UIRenderHelper.drawGradientRect(graphics.method_51448().method_23760().method_23761(), 0, 0, 3,
            fill, 4, colors.getSecond(), colors.getSecond());
        float center = (barWidth + 4) / 2f;
        UIRenderHelper.drawGradientRect(graphics.method_51448().method_23760().method_23761(), 5,
            center - 0.5f, -1, center + 0.5f, 6, PonderUI.COLOR_IDLE.getFirst(), PonderUI.COLOR_IDLE.getSecond());
        UIRenderHelper.drawGradientRect(graphics.method_51448().method_23760().method_23761(), 10,
            fill - 1, -2, fill + 1, 7, handle.getFirst(), handle.getSecond());
        graphics.method_51448().method_22909();

        graphics.method_51448().method_22903();
        // Offset 420 lies above the box at 400 and the bar at 410, so the label is not covered.
        graphics.method_51448().method_46416(0, 0, 420);
        graphics.method_51439(font, label, labelX, labelY, 0xFFFFFFFF, false);
        graphics.method_51448().method_22909();

        if (hovered) {
            float hintTop = barY + 5;
            float hintBottom = getPreviewButtonY();
            float barCenterY = barY + 0.5f;
            int hintCenterX = barX + barWidth / 2;
            int multiplierCenterX = Math.round((barX - 2) + fill);
            int hintColor = UIRenderHelper.COLOR_TEXT_DARKER.getFirst().getRGB();

            // The value hint mirrors the help hint's span across the bar's centre line and sits
            // above the handle: with barY 32, hintTop 37 and hintBottom 50, it spans 15 to 28.
            PonderSmallHint.render(graphics, multiplier, multiplierCenterX, 2 * barCenterY - hintBottom, 2 * barCenterY - hintTop, hintColor);
            PonderSmallHint.render(graphics, class_2561.method_43471("ponderer.ui.zoom.hint"), hintCenterX, hintTop, hintBottom, hintColor);
        }
    }
}
