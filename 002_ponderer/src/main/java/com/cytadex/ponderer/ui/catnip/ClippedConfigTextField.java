/*
 * Config text field that draws its own width-clipped hint in place of the superclass one, and lets
 * a numeric value be dragged in fixed steps. setNumericDrag picks the step, bounds and tooltip
 * from a FieldType. A caller checks supportsNumericDrag, reads the start value with
 * numericDragValue, then calls adjustDraggedValue with that value and a step count. Right clicks
 * inside the field can optionally be swallowed.
 */
package com.cytadex.ponderer.ui.catnip;

import com.cytadex.ponderer.ui.FieldType;

import java.math.BigDecimal;

import net.createmod.catnip.config.ui.ConfigTextField;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7919;

public class ClippedConfigTextField extends ConfigTextField {
    private static final int HINT_COLOR = 0x90A0A0A0;

    private final class_327 hintFont;
    private String clippedHint;
    private boolean consumeRightClick = false;
    private double numericDragStep;
    private double numericDragMin;
    private double numericDragMax;
    private boolean numericDragEditable = true;

    public ClippedConfigTextField(class_327 font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
        this.hintFont = font;
    }

    public void setHint(String hint) {
        this.method_47404(hint == null ? null : class_2561.method_43470(hint));
    }

    @Override
    public void method_47404(class_2561 hint) {
        this.clippedHint = hint == null ? null : hint.getString();
        // The superclass gets an empty hint, so only the copy in clippedHint is drawn, by
        // method_48579.
        super.method_47404(class_2561.method_43473());
    }

    public void setConsumeRightClick(boolean consumeRightClick) {
        this.consumeRightClick = consumeRightClick;
    }

    public void setNumericDrag(FieldType type) {
        // A step of 0 leaves drag off for other types; TICKS is held to 0..Integer.MAX_VALUE,
        // UI_POSITION to -2..2, and the rest are unbounded.
        double step = switch (type) {
            case XYZ, POSITION, BLOCK_POSITION, WORLD_POSITION, UI_POSITION, VECTOR -> 0.5;
            case TICKS -> 10.0;
            default -> 0.0;
        };
        this.numericDragStep = step;
        this.numericDragMin = type == FieldType.TICKS ? 0.0
                : type == FieldType.UI_POSITION ? -2.0 : -Double.MAX_VALUE;
        this.numericDragMax = type == FieldType.TICKS ? Integer.MAX_VALUE
                : type == FieldType.UI_POSITION ? 2.0 : Double.MAX_VALUE;
        // Passes null instead of a tooltip when drag is off.
        this.method_47400(numericDragStep == 0 ? null : class_7919.method_47407(class_2561.method_43471(
                type == FieldType.TICKS ? "ponderer.ui.field.drag.ticks.tooltip"
                        : type == FieldType.BLOCK_POSITION || type == FieldType.WORLD_POSITION
                        ? "ponderer.ui.field.drag.block_coordinate.tooltip"
                        : "ponderer.ui.field.drag.coordinate.tooltip")));
    }

    public boolean supportsNumericDrag() {
        return this.numericDragStep > 0 && this.field_22763 && this.field_22764 && this.numericDragEditable;
    }

    @Override
    public void method_1888(boolean editable) {
        super.method_1888(editable);
        // Recorded so supportsNumericDrag refuses drags on read-only fields.
        this.numericDragEditable = editable;
    }

    public double numericDragValue() {
        String value = this.method_1882().trim();
        if (value.isEmpty()) {
            // An empty field starts from the shown hint, or from 0 when there is none.
            value = clippedHint == null || clippedHint.isBlank() ? "0" : clippedHint;
        }
        try {
            // Step 10 means TICKS, parsed as an int, so "2.5" there yields NaN.
            return numericDragStep == 10 ? Integer.parseInt(value) : Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return Double.NaN;
        }
    }

    public void adjustDraggedValue(double initialValue, long steps) {
        // BigDecimal keeps the steps exact, then clamps: UI_POSITION at 1.5 dragged 2 steps gives
        // 2.5, clamped to 2.
        BigDecimal value = BigDecimal.valueOf(initialValue)
                .add(BigDecimal.valueOf(numericDragStep).multiply(BigDecimal.valueOf(steps)))
                .max(BigDecimal.valueOf(numericDragMin))
                .min(BigDecimal.valueOf(numericDragMax));
        // Gives "2.5" rather than "2.50", and "100" rather than "1E+2".
        String text = value.stripTrailingZeros().toPlainString();
        // Skips the set and the method_1872 call when the clamped value already matches, as when
        // dragging past a bound.
        if (!text.equals(this.method_1882())) {
            this.method_1852(text);
            this.method_1872();
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // With the flag on, button 1 inside the bounds is consumed here and never reaches the
        // superclass.
        if (consumeRightClick && button == 1 && this.method_25405(mouseX, mouseY)) {
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        super.method_48579(graphics, mouseX, mouseY, partialTicks);

        if (clippedHint != null && !clippedHint.isEmpty() && this.method_1882().isEmpty()) {
            // Leaves 5 pixels on each side: width 60 allows 50, and widths under 10 clip to 0.
            int maxWidth = Math.max(0, this.method_25368() - 10);
            String clipped = hintFont.method_27523(clippedHint, maxWidth);
            graphics.method_25303(hintFont, clipped, this.method_46426() + 5, this.method_46427() + (this.method_25364() - 8) / 2, HINT_COLOR);
        }
    }
}
