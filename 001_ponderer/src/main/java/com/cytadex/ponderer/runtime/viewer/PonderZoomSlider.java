package com.cytadex.ponderer.runtime.viewer;

import java.util.Locale;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.foundation.ui.PonderProgressBar;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Enhanced-player zoom slider for Create's PonderUI, drawn in the style of PonderProgressBar:
 * background panel, two-tone progress fill, center mark, and hover-colored handle.
 * Zoom is multiplicative, centered at scale 1.0 within [0.2, 5.0], using a logarithmic slider mapping.
 * Left-click drag works automatically; right-click resets to 1x zoom.
 */
public class PonderZoomSlider extends AbstractSliderButton {

    /** Lowest allowed multiplicative zoom. */
    public static final float MIN_ZOOM = 0.2f;

    /** Highest allowed multiplicative zoom. */
    public static final float MAX_ZOOM = 5.0f;

    /** Distance between the slider and the right screen edge. */
    private static final int HEADER_MARGIN = 28;
    /** Gap between the label and the slider panel. */
    private static final int LABEL_GAP = 4;

    private final PonderUI ponder;
    private final PonderUiZoomAccess zoom;
    private final Component label = Component.translatable("ponderer.ui.zoom.label");
    private Component multiplier = Component.empty();

    public PonderZoomSlider(PonderUI ponder) {
        // The cast assumes the PonderUI implements PonderUiZoomAccess, or construction throws
        // ClassCastException. The handle starts at the zoom already stored on the screen.
        super(left(ponder.width), 22, sliderWidth(ponder.width), 20, Component.empty(), sliderValueForZoom(((PonderUiZoomAccess) ponder).ponderer$getUserZoom()));
        this.ponder = ponder;
        this.zoom = (PonderUiZoomAccess) ponder;
        updateMessage();
    }

    /** Converts multiplicative zoom to the [0,1] slider value, where 1.0 is centered. */
    private static double sliderValueForZoom(float zoom) {
        // Log base MAX_ZOOM, mapped from [-1, 1] to [0, 1]. For example, zoom 1 gives 0.5, 5 gives
        // 1.0, 0.2 gives 0.0, and 2 gives (0.431 + 1) / 2 ≈ 0.715. Zoom 0 gives negative infinity
        // and negative zoom gives NaN.
        return (Math.log(zoom) / Math.log(MAX_ZOOM) + 1.0) / 2.0;
    }

    /** Slider width: a third of the remaining screen width, clamped to [80, 144] px. */
    private static int sliderWidth(int screenWidth) {
        // Width 427 gives (427 - 62) / 3 = 121. Width 200 gives 46, clamped to 80. Width 600 gives
        // 179, clamped to 144.
        return Math.min(144, Math.max(80, (screenWidth - 62) / 3));
    }

    private static int left(int screenWidth) {
        int barWidth = sliderWidth(screenWidth);
        // For width 427: 427 - 28 - 121 + 2 = 280. The right edge is then screenWidth - 26.
        return screenWidth - HEADER_MARGIN - barWidth + 2;
    }

    /** Right edge of the slider bar. */
    public int getBarRight() {
        int barX = getX();
        int barWidth = getWidth();
        // Removes the 2 px that left() added, so with the constructor's layout this is screenWidth
        // - HEADER_MARGIN.
        return barX + barWidth - 2;
    }

    /** Vertical position of the row below the slider. */
    public int getPreviewButtonY() {
        // Also used as the top bound of the usage hint bubble in renderWidget.
        return getY() + getHeight() / 2 + 5 + PonderSmallHint.getRowHeight(ponder);
    }

    /** Recomputes the handle and multiplier label without firing the mutation callback. */
    public void refreshValue() {
        // Assigns the field directly so applyValue does not run and the stored zoom is not written
        // back.
        this.value = sliderValueForZoom(zoom.ponderer$getUserZoom());
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        multiplier = Component.literal(String.format(Locale.ROOT, "%.2fx", zoom.ponderer$getUserZoom()));
        setMessage(Component.translatable("ponderer.ui.zoom", multiplier));
    }

    @Override
    protected void applyValue() {
        // Reverse the logarithmic UI mapping: value 0.5 is always the default 1x camera.
        float newZoom = (float) Math.pow(MAX_ZOOM, 2.0 * value - 1.0);

        // For example, value 0.75 gives 5^0.5 ≈ 2.24x, and value 0 gives 0.2x.
        zoom.ponderer$setUserZoom(newZoom);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 1 is the right mouse button. Returning true consumes the click, so the inherited
        // drag handling never sees it.
        if (button == 1 && active && visible && isMouseOver(mouseX, mouseY)) {
            // 0.5 equals sliderValueForZoom(1.0). It is set directly because applyValue is
            // bypassed here.
            value = 0.5;
            zoom.ponderer$setUserZoom(1.0f);
            updateMessage();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int insetX = 6;
        int trackY = getY() + getHeight() / 2;
        int trackWidth = width - insetX * 2;
        Font font = ponder.getFontRenderer();
        int labelRight = getX() + insetX - 4 - LABEL_GAP;
        int labelWidth = font.width(label);
        int labelLeft = labelRight - labelWidth;
        int labelTop = trackY - (9 - 1) / 2;
        boolean labelHovered = mouseX >= labelLeft && mouseX < labelRight && mouseY >= labelTop && mouseY < labelTop + 9;
        // This local shadows the widget's active field and only reflects hover over the slider or
        // label.
        boolean active = isHovered() || labelHovered;
        boolean highlighted = active || isFocused();
        // Hints are shown only while the slider or its label is hovered.
        boolean showHints = active;

        // Framed background panel whose border switches to the highlight colors on hover/focus.
        new BoxElement().withBackground(PonderUI.BACKGROUND_FLAT)
                .gradientBorder(highlighted ? PonderUI.COLOR_HOVER : PonderUI.COLOR_IDLE)
                .withBorderOffset(-2).at(getX() + insetX - 4, trackY - 4, 400).withBounds(trackWidth + 8, 9).render(graphics);

        graphics.pose().pushPose();
        // z 410 keeps the fill, mark and handle above the panel (400) and below the label (420).
        graphics.pose().translate(getX() + insetX - 2, trackY - 2, 410);

        // Two-tone progress fill up to the current slider value.
        float handleLeft = (float) ((trackWidth + 4) * value);
        Couple<Color> fill = PonderProgressBar.BAR_COLORS;
        Couple<Color> handle = highlighted ? PonderUI.COLOR_HOVER : PonderUI.COLOR_IDLE;
        UIRenderHelper.drawGradientRect(graphics.pose().last().pose(), 0, 0, 1, handleLeft, 3, fill.getFirst(),
                fill.getFirst());
        UIRenderHelper.drawGradientRect(graphics.pose().last().pose(), 0, 0, 3, handleLeft, 4, fill.getSecond(),
                fill.getSecond());

        // Center mark at the 1x zoom position.
        float progressHeadX = (trackWidth + 4) / 2.0f;
        UIRenderHelper.drawGradientRect(graphics.pose().last().pose(), 5, progressHeadX - 0.5f, -1, progressHeadX + 0.5f, 6,
                PonderUI.COLOR_IDLE.getFirst(), PonderUI.COLOR_IDLE.getSecond());

        // Handle at the current value.
        UIRenderHelper.drawGradientRect(graphics.pose().last().pose(), 10, handleLeft - 1, -2, handleLeft + 1, 7,
                handle.getFirst(), handle.getSecond());
        graphics.pose().popPose();

        // Label is drawn above the panel and bar.
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 420);
        graphics.drawString(font, label, labelLeft, labelTop, -1, false);
        graphics.pose().popPose();

        if (showHints) {
            float bubbleBottom = trackY + 5.0f;
            float bubbleTop = getPreviewButtonY();
            float bubbleCenter = trackY + 0.5f;
            int trackCenter = getX() + insetX + trackWidth / 2;
            // Uses the same x origin as the pose translation, so the multiplier bubble follows the
            // drawn handle.
            int knobCenter = Math.round(getX() + insetX - 2 + handleLeft);
            int textColor = UIRenderHelper.COLOR_TEXT_DARKER.getFirst().getRGB();
            // The multiplier hint is mirrored above the bar, the usage hint sits below it.
            PonderSmallHint.render(graphics, multiplier, knobCenter, 2.0f * bubbleCenter - bubbleTop,
                    2.0f * bubbleCenter - bubbleBottom, textColor);
            PonderSmallHint.render(graphics, Component.translatable("ponderer.ui.zoom.hint"), trackCenter, bubbleBottom, bubbleTop,
                    textColor);
        }
    }
}
