/*
 * Tracks one left-button press on a numeric text field and decides whether it stays a text
 * selection or becomes vertical value dragging. The owning screen calls press with the field from
 * fieldAt on mouse down, forwards drag and release, and per frame calls beginFrame, hover for the
 * field under the mouse, then finishFrame. A held but still press becomes an adjustment in
 * finishFrame once HOLD_MILLIS has passed. Every adjustment is computed from initialValue plus
 * whole 6 pixel steps, so the change is absolute, not accumulated. close must be called to free
 * the resize cursor.
 */
package com.cytadex.ponderer.ui.catnip;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_364;

import org.lwjgl.glfw.GLFW;

/// Shared left-drag editor for numeric config fields.
///
/// A quick press remains ordinary Minecraft text selection. Holding without
/// horizontal movement enables value dragging, which uses the exact value as of
/// the original press and the vertical delta from that press point.
final class NumericFieldDrag {
    private static final long HOLD_MILLIS = 300L;
    private static final double PIXELS_PER_STEP = 6d;
    private static final double TEXT_SELECTION_THRESHOLD = 4d;

    private @Nullable ClippedConfigTextField pressedField;
    private @Nullable ClippedConfigTextField hoveredField;
    private long pressedAt;
    private double pressedX;
    private double pressedY;
    private double initialValue;
    /**
     * Last step count sent to the field, so an unchanged count does not re-apply the value each
     * frame.
     */
    private long appliedSteps;
    private boolean adjusting;
    private boolean selectingText;
    /**
     * GLFW cursor handle, 0 until first needed; created lazily and destroyed only in close.
     */
    private long resizeCursor;
    private boolean cursorApplied;

    /**
     * Returns the first listener of the row that is a numeric-drag field under the mouse, or null.
     */
    static @Nullable ClippedConfigTextField fieldAt(@Nullable ConfigScreenList.Entry entry,
            double mouseX, double mouseY) {
        if (entry == null)
            return null;
        for (class_364 listener : entry.getGuiListeners())
            if (listener instanceof ClippedConfigTextField field
                    && field.supportsNumericDrag()
                    && field.method_25405(mouseX, mouseY))
                return field;
        return null;
    }

    /// Records the press; value dragging begins only once the hold time has passed.
    void press(@Nullable ClippedConfigTextField field, double mouseX, double mouseY) {
        // Any earlier press is dropped first. A null field or a non-finite value leaves nothing
        // pressed, so drag and release return false and the events go elsewhere.
        cancel();
        if (field == null)
            return;
        double value = field.numericDragValue();
        if (!Double.isFinite(value))
            return;
        pressedField = field;
        initialValue = value;
        pressedAt = class_156.method_658();
        pressedX = mouseX;
        pressedY = mouseY;
    }

    boolean drag(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (pressedField == null || button != 0)
            return false;
        // Within the hold time, a horizontal move over 4 pixels that exceeds the vertical move
        // marks the press as text selection for good. Example: press at (100,50), then (106,51)
        // after 100 ms.
        if (!adjusting && class_156.method_658() - pressedAt < HOLD_MILLIS
                && Math.abs(mouseX - pressedX) > TEXT_SELECTION_THRESHOLD
                && Math.abs(mouseX - pressedX) > Math.abs(mouseY - pressedY))
            selectingText = true;
        update(mouseY);
        // Until adjusting starts, the field gets the ordinary drag so text selection still works.
        if (!adjusting)
            pressedField.method_25403(mouseX, mouseY, button, deltaX, deltaY);
        return true;
    }

    boolean release(double mouseX, double mouseY, int button) {
        if (pressedField == null || button != 0)
            return false;
        // The final position is applied before the release is forwarded and the state cleared.
        update(mouseY);
        pressedField.method_25406(mouseX, mouseY, button);
        cancel();
        return true;
    }

    void beginFrame() {
        hoveredField = null;
    }

    void hover(@Nullable ClippedConfigTextField field) {
        if (field != null)
            hoveredField = field;
    }

    void finishFrame(int mouseY) {
        class_310 mc = class_310.method_1551();
        // Cancels if the method_1569 check on the client fails, if the field no longer supports
        // numeric drag or has lost focus, or if the left button is no longer physically held,
        // which covers a release event that never arrived.
        if (!mc.method_1569()
                || pressedField != null && (!pressedField.supportsNumericDrag()
                        || !pressedField.method_25370()
                        || GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT)
                                != GLFW.GLFW_PRESS))
            cancel();
        else
            update(mouseY);
        // The resize cursor shows while adjusting or while any numeric field was hovered this
        // frame.
        setResizeCursor(mc.method_1569() && (adjusting || hoveredField != null));
    }

    private void update(double mouseY) {
        if (pressedField == null || selectingText
                || class_156.method_658() - pressedAt < HOLD_MILLIS)
            return;
        adjusting = true;
        // Upward movement is positive and the cast truncates toward zero. Example: pressedY 200,
        // mouseY 187 gives 13/6, which is 2 steps; moving 5 pixels down gives 0.
        long steps = (long) ((pressedY - mouseY) / PIXELS_PER_STEP);
        if (steps != appliedSteps) {
            pressedField.adjustDraggedValue(initialValue, steps);
            appliedSteps = steps;
        }
    }

    void cancel() {
        pressedField = null;
        adjusting = false;
        selectingText = false;
        appliedSteps = 0;
        setResizeCursor(false);
    }

    private void setResizeCursor(boolean resize) {
        // GLFW is called only when the wanted state changes. If cursor creation fails,
        // cursorApplied stays false and creation is retried on the next request.
        if (resize == cursorApplied)
            return;
        if (resize && resizeCursor == 0) {
            resizeCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_RESIZE_NS_CURSOR);
            if (resizeCursor == 0)
                return;
        }
        GLFW.glfwSetCursor(class_310.method_1551().method_22683().method_4490(),
                resize ? resizeCursor : 0L);
        cursorApplied = resize;
    }

    void close() {
        cancel();
        if (resizeCursor != 0) {
            GLFW.glfwDestroyCursor(resizeCursor);
            resizeCursor = 0;
        }
    }
}
