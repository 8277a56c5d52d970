/*
 * Tracks a left-button press on a numeric text field and, once the press has been held past a hold
 * time, turns vertical mouse travel from the press point into whole value steps that are applied
 * to that field. The screen calls press on mouse down and forwards drag and release events. Each
 * frame it calls beginFrame, then hover for any draggable field under the mouse, then finishFrame,
 * which applies pending steps and sets the cursor. All press state lives in the pressed* fields
 * and is cleared by cancel; close also destroys the cursor handle.
 */
package com.cytadex.ponderer.application.ui.widgets;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.lwjgl.glfw.GLFW;

/**
 * Press-and-hold vertical drag on a numeric text field to scrub its value. A quick
 * horizontal drag before the hold time is left to the field for text selection.
 */
final class NumericFieldDrag {
    /**
     * Until a press has lasted this long, drags are passed to the field as ordinary text input.
     */
    private static final long HOLD_MILLIS = 300L;
    /** Vertical mouse distance per value step. */
    private static final double PIXELS_PER_STEP = 6.0;
    /** Horizontal movement before the hold time past which the press selects text. */
    private static final double TEXT_SELECTION_THRESHOLD = 4.0;

    /**
     * Non-null only while a press is being tracked; cancel clears it.
     */
    @Nullable private ClippedConfigTextField pressedField;
    /**
     * Cleared by beginFrame and set by hover; it only decides the cursor shape.
     */
    @Nullable private ClippedConfigTextField hoveredField;
    private long pressedAt;
    private double pressedX;
    private double pressedY;
    /**
     * Each adjustment passes this starting value with the total step count since the press, not an
     * increment.
     */
    private double initialValue;
    private long appliedSteps;
    private boolean adjusting;
    private boolean selectingText;
    /**
     * GLFW cursor handle, created lazily; 0 means none has been created yet.
     */
    private long resizeCursor;
    /**
     * Lets setResizeCursor call GLFW only when the wanted cursor actually changes.
     */
    private boolean cursorApplied;

    /**
     * Returns the first listener of the entry that is a drag-capable text field under the mouse,
     * or null.
     */
    @Nullable
    static ClippedConfigTextField fieldAt(@Nullable ConfigScreenList.Entry entry, double mouseX, double mouseY) {
        if (entry == null) {
            return null;
        }
        for (GuiEventListener listener : entry.getGuiListeners()) {
            if (listener instanceof ClippedConfigTextField field && field.supportsNumericDrag() && field.isMouseOver(mouseX, mouseY)) {
                return field;
            }
        }
        return null;
    }

    void press(@Nullable ClippedConfigTextField field, double mouseX, double mouseY) {
        // Clears any earlier press first, so no state from it leaks into this one.
        cancel();
        if (field == null) {
            return;
        }
        double value = field.numericDragValue();
        // NaN or infinite values are not tracked, so the field handles the press on its own.
        if (!Double.isFinite(value)) {
            return;
        }
        this.pressedField = field;
        this.initialValue = value;
        this.pressedAt = Util.getMillis();
        this.pressedX = mouseX;
        this.pressedY = mouseY;
    }

    boolean drag(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (pressedField == null || button != 0) {
            return false;
        }
        // Example: 100 ms after the press the mouse is 10 px right and 3 px down; 10 > 4 and 10 >
        // 3, so the press becomes text selection and update never scrubs it.
        if (!adjusting && Util.getMillis() - pressedAt < HOLD_MILLIS
                && Math.abs(mouseX - pressedX) > TEXT_SELECTION_THRESHOLD
                && Math.abs(mouseX - pressedX) > Math.abs(mouseY - pressedY)) {
            // A quick horizontal drag selects text instead of scrubbing the value.
            selectingText = true;
        }
        update(mouseY);
        // Before scrubbing starts the field still gets the drag, so selection works; after that it
        // gets none.
        if (!adjusting) {
            pressedField.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
        }
        return true;
    }

    boolean release(double mouseX, double mouseY, int button) {
        if (pressedField == null || button != 0) {
            return false;
        }
        // Applies the final mouse position before the press state is dropped.
        update(mouseY);
        pressedField.mouseReleased(mouseX, mouseY, button);
        cancel();
        return true;
    }

    void beginFrame() {
        hoveredField = null;
    }

    void hover(@Nullable ClippedConfigTextField field) {
        if (field != null) {
            hoveredField = field;
        }
    }

    /**
     * Cancels if the window is inactive, or if the pressed field has lost drag support or focus,
     * or if the left button is no longer physically down, which catches a release the screen never
     * saw. Otherwise it updates, so holding still past the hold time starts scrubbing without any
     * movement.
     */
    void finishFrame(int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isWindowActive()
                || pressedField != null && (!pressedField.supportsNumericDrag()
                || !pressedField.isFocused()
                || GLFW.glfwGetMouseButton(mc.getWindow().getWindow(), 0) != GLFW.GLFW_PRESS)) {
            cancel();
        } else {
            update(mouseY);
        }
        setResizeCursor(mc.isWindowActive() && (adjusting || hoveredField != null));
    }

    private void update(double mouseY) {
        if (pressedField == null || selectingText || Util.getMillis() - pressedAt < HOLD_MILLIS) {
            return;
        }
        adjusting = true;
        // Screen y grows downward, so moving up gives positive steps; the cast truncates toward
        // zero. Press at y=100 and mouse at 85: 15/6 = 2.5, which gives 2. Mouse at 104: -4/6
        // gives 0.
        long steps = (long) ((pressedY - mouseY) / PIXELS_PER_STEP);
        // The field is only touched when the step count changes.
        if (steps != appliedSteps) {
            pressedField.adjustDraggedValue(initialValue, steps);
            appliedSteps = steps;
        }
    }

    /**
     * Keeps the created cursor handle so it can be reused.
     */
    void cancel() {
        pressedField = null;
        adjusting = false;
        selectingText = false;
        appliedSteps = 0;
        setResizeCursor(false);
    }

    private void setResizeCursor(boolean resize) {
        if (resize == cursorApplied) {
            return;
        }
        // If creation returns 0, cursorApplied stays unchanged, so the next call tries again.
        if (resize && resizeCursor == 0) {
            resizeCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_RESIZE_NS_CURSOR);
            if (resizeCursor == 0) {
                return;
            }
        }
        // A GLFW cursor of 0 restores the default arrow.
        GLFW.glfwSetCursor(Minecraft.getInstance().getWindow().getWindow(), resize ? resizeCursor : 0);
        cursorApplied = resize;
    }

    /**
     * Must be called when the screen is done with this object, to free the GLFW cursor.
     */
    void close() {
        cancel();
        if (resizeCursor != 0) {
            GLFW.glfwDestroyCursor(resizeCursor);
            resizeCursor = 0;
        }
    }
}
