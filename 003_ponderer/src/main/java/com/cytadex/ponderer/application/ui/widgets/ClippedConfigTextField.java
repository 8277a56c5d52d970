/*
 * Text field that draws its own placeholder hint, cut to fit the field width, and can edit numbers
 * by dragging. Setting a hint keeps the text here and gives the superclass an empty hint, so only
 * the clipped copy is drawn. setNumericDrag picks a step, a clamp range and a tooltip from the
 * field type. A caller reads the start number with numericDragValue and writes results back with
 * adjustDraggedValue. supportsNumericDrag reports the drag as available only while the step is
 * positive and the field is active, visible and editable.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.application.ui.FieldType;

import java.math.BigDecimal;

import net.createmod.catnip.config.ui.ConfigTextField;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class ClippedConfigTextField extends ConfigTextField {
    /**
     * ARGB colour passed to drawString for the placeholder text.
     */
    private static final int HINT_COLOR = 0x90A0A0A0;

    private final Font hintFont;
    /**
     * Kept here rather than in the superclass so it can be clipped, and reused as the drag start
     * value when the field is empty.
     */
    private String clippedHint;
    private boolean consumeRightClick = false;
    private double numericDragStep;
    private double numericDragMin;
    private double numericDragMax;
    private boolean numericDragEditable = true;

    public ClippedConfigTextField(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
        this.hintFont = font;
    }

    public void setHint(String hint) {
        setHint(hint == null ? null : Component.literal(hint));
    }

    @Override
    public void setHint(Component hint) {
        this.clippedHint = hint == null ? null : hint.getString();
        // Blanking the superclass hint stops it drawing an unclipped second copy under the clipped
        // one.
        super.setHint(Component.empty());
    }

    public void setConsumeRightClick(boolean consumeRightClick) {
        this.consumeRightClick = consumeRightClick;
    }

    public void setNumericDrag(FieldType type) {
        // A step of 0 turns dragging off. The step of 10 also marks TICKS, which makes
        // numericDragValue parse integers.
        this.numericDragStep = switch (type) {
            case TICKS -> 10.0;
            case XYZ, VECTOR, POSITION, BLOCK_POSITION, WORLD_POSITION, UI_POSITION -> 0.5;
            default -> 0.0;
        };
        // TICKS stays within 0 to Integer.MAX_VALUE and UI_POSITION within -2 to 2. The other
        // types have no practical bound.
        this.numericDragMin = type == FieldType.TICKS ? 0.0 : type == FieldType.UI_POSITION ? -2.0 : -Double.MAX_VALUE;
        this.numericDragMax = type == FieldType.TICKS ? Integer.MAX_VALUE
                : type == FieldType.UI_POSITION ? 2.0 : Double.MAX_VALUE;
        // The tooltip is removed when the type has no drag step.
        this.setTooltip(numericDragStep == 0.0 ? null
                : Tooltip.create(Component.translatable(type == FieldType.TICKS
                        ? "ponderer.ui.field.drag.ticks.tooltip"
                        : type == FieldType.BLOCK_POSITION || type == FieldType.WORLD_POSITION
                                ? "ponderer.ui.field.drag.block_coordinate.tooltip"
                                : "ponderer.ui.field.drag.coordinate.tooltip")));
    }

    public boolean supportsNumericDrag() {
        return numericDragStep > 0.0 && this.active && this.visible && numericDragEditable;
    }

    @Override
    public void setEditable(boolean isEditable) {
        super.setEditable(isEditable);
        // Stored separately so supportsNumericDrag can refuse dragging on read-only fields.
        this.numericDragEditable = isEditable;
    }

    public double numericDragValue() {
        var value = getValue().trim();
        if (value.isEmpty())
            value = clippedHint != null && !clippedHint.isBlank() ? clippedHint : "0";
        try {
            // The TICKS step selects integer parsing, so "1.5" in a ticks field gives NaN instead
            // of a number.
            return numericDragStep == 10.0 ? Integer.parseInt(value) : Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return Double.NaN;
        }
    }

    public void adjustDraggedValue(double initialValue, long steps) {
        // BigDecimal avoids binary drift: 0.1 plus 3 steps of 0.5 gives exactly 1.6. With TICKS, 5
        // minus one step of 10 is clamped up to 0.
        var value = BigDecimal.valueOf(initialValue)
                .add(BigDecimal.valueOf(numericDragStep).multiply(BigDecimal.valueOf(steps)))
                .max(BigDecimal.valueOf(numericDragMin))
                .min(BigDecimal.valueOf(numericDragMax));
        // BigDecimal.valueOf(20.0) strips to 2E+1, and toPlainString turns it back into "20"
        // instead of "20.0".
        var text = value.stripTrailingZeros().toPlainString();
        // Writing only on change avoids resetting the cursor and firing responders on every drag
        // event that moves no step.
        if (!text.equals(getValue())) {
            setValue(text);
            moveCursorToEnd(false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 1 is the right mouse button. Returning true marks the click handled, so the
        // superclass never sees it.
        if (consumeRightClick && button == 1 && isMouseOver(mouseX, mouseY)) {
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
        // The hint shows only while the field is empty.
        if (clippedHint == null || clippedHint.isEmpty() || !getValue().isEmpty()) {
            return;
        }
        // Leaves 5 pixels of padding on each side. The y offset roughly centres an 8-pixel-tall
        // line of text.
        int maxWidth = Math.max(0, getWidth() - 10);
        String clipped = hintFont.plainSubstrByWidth(clippedHint, maxWidth);
        graphics.drawString(hintFont, clipped, getX() + 5, getY() + (getHeight() - 8) / 2, HINT_COLOR);
    }
}
