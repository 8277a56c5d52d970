/*
 * Runs a free camera over a paused Ponder scene: a toggle button freezes the current partial tick,
 * switches on identify mode, and lets mouse drags rotate or pan the view while scrolling zooms it.
 * The frozen scene, saved zoom and drag state live here, and stop restores the zoom and resets the
 * offsets. tick stops the preview once the UI moves on to another scene or a pick or slot-edit
 * mode becomes active. createButton has to run before getTextPanelTop, which reads the button, and
 * find later locates this object again through that button among the screen's children.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.mixin.PonderUIAccessor;

import java.util.List;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_437;

public final class PonderFreePreview {

    private final PonderUI ui;
    private PonderSpeedButton button;
    private PonderScene scene;
    private float partialTicks;
    private float originalZoom;
    private float pitch;
    private float yaw;
    private double panX;
    private double panY;
    /**
     * Mouse button currently dragging the view; -1 means no drag is in progress.
     */
    private int dragButton = -1;
    private boolean textVisible = true;

    public PonderFreePreview(PonderUI ui) {
        this.ui = ui;
    }

    public PonderSpeedButton createButton(PonderZoomSlider slider) {
        class_2561 label = class_2561.method_43471("ponderer.ui.preview.pause");
        int width = class_310.method_1551().field_1772.method_27525(label) + 20;
        button = new PreviewButton(slider.getBarRight() - width, slider.getPreviewButtonY(), width, label);
        // The button is enabled and shown only when no pick or slot-edit mode is active; tick
        // keeps this in sync.
        button.field_22763 = this.canToggle();
        button.field_22764 = this.button.field_22763;
        updateButton();
        return button;
    }

    /**
     * Finds the preview that belongs to a screen through the PreviewButton it added, returning
     * null if the screen holds no such button.
     */
    @Nullable
    static PonderFreePreview find(class_437 screen) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof PreviewButton previewButton)
                return previewButton.owner();
        }
        return null;
    }

    private final class PreviewButton extends PonderSpeedButton {

        private PreviewButton(int x, int y, int width, class_2561 label) {
            super(x, y, width, label, class_2561.method_43471("ponderer.ui.preview.shortcut"),
                PonderFreePreview.this::toggle);
        }

        private PonderFreePreview owner() {
            return PonderFreePreview.this;
        }
    }

    public int getTextPanelTop() {
        return button.method_46427() + button.method_25364() + PonderSmallHint.getRowHeight(ui);
    }

    public boolean isActive() {
        return scene != null;
    }

    public boolean appliesTo(PonderScene target) {
        return scene == target;
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    public void toggleTextVisibility() {
        if (isActive())
            textVisible = !textVisible;
    }

    private boolean canToggle() {
        return !PickState.isActive() && !NbtExpandedPickState.isActive() && !InterfaceSlotEditState.isActive();
    }

    public void toggle() {
        if (isActive()) {
            stop();
        } else if (canToggle()) {
            textVisible = true;
            // The current partial tick is saved and written into PonderUI.ponderPartialTicksPaused
            // so that the frozen frame stays at the same sub-tick position.
            partialTicks = PonderUI.getPartialTicks();
            // The user's zoom is saved here so stop can put it back after scrolling has changed
            // it.
            originalZoom = ((PonderUiZoomAccess) ui).ponderer$getUserZoom();
            scene = ui.getActiveScene();
            PonderUI.ponderPartialTicksPaused = partialTicks;
            ((PonderUIAccessor) ui).ponderer$setIdentifyMode(true);
            ui.method_25395(null);
            ui.method_25398(false);
            updateButton();
        }
    }

    public void stop() {
        if (!isActive())
            return;
        // Clears any selection made while in identify mode before the scene reference is dropped.
        scene.deselect();
        scene = null;
        yaw = 0;
        pitch = 0;
        panX = 0;
        panY = 0;
        dragButton = -1;
        ((PonderUiZoomAccess) ui).ponderer$setUserZoom(originalZoom);
        ((PonderUIAccessor) ui).ponderer$setIdentifyMode(false);
        updateButton();
    }

    public void tick() {
        if (button != null)
            button.field_22764 = button.field_22763 = canToggle();
        if (!isActive())
            return;
        // Identify mode is set again on every tick while the preview holds, and any scene change
        // or blocking mode ends the preview.
        if (scene == ui.getActiveScene() && canToggle())
            ((PonderUIAccessor) ui).ponderer$setIdentifyMode(true);
        else
            stop();
    }

    private void updateButton() {
        if (button == null)
            return;
        button.setLabel(class_2561.method_43471(isActive() ? "ponderer.ui.preview.resume" : "ponderer.ui.preview.pause"));
        button.withCustomTheme(isActive() ? PonderButton.COLOR_CLICK : PonderButton.COLOR_IDLE,
            isActive() ? PonderButton.COLOR_CLICK : PonderButton.COLOR_HOVER, null, null);
    }

    public float partialTicks() {
        return partialTicks;
    }

    public void refreshAfterSeek() {
        // After a seek, both the stored and the paused partial tick return to 0.
        if (isActive())
            partialTicks = PonderUI.ponderPartialTicksPaused = 0;
    }

    public float pitch() {
        return pitch;
    }

    public float yaw() {
        return yaw;
    }

    public double panX() {
        return panX;
    }

    public double panY() {
        return panY;
    }

    private boolean isOverWidget(double x, double y) {
        return ui.method_25396()
            .stream()
            .anyMatch(child -> !(child instanceof PonderPreviewTooltip) && child.method_25405(x, y));
    }

    public boolean mouseClicked(double x, double y, int button) {
        // Clicks in the bottom 80 pixels, on any widget, or with buttons other than left (0) and
        // right (1) are left for the UI to handle.
        if (!isActive() || y >= ui.field_22790 - 80 || isOverWidget(x, y) || (button != 0 && button != 1))
            return false;
        dragButton = button;
        scene.deselect();
        ui.method_25395(null);
        return true;
    }

    public boolean mouseDragged(int button, double deltaX, double deltaY) {
        if (!isActive() || dragButton != button)
            return false;
        if (button == 0) {
            float restingPitch = scene.getTransform().xRotation.getValue(partialTicks);
            // The clamp applies to the total pitch, the scene's resting pitch plus the offset:
            // with resting 30, offset 50 and deltaY -20, the total of 100 clamps to 89, so the
            // offset becomes 59.
            pitch = class_3532.method_15363(restingPitch + pitch - (float) deltaY, -89, 89) - restingPitch;
            yaw = class_3532.method_15393(yaw + (float) deltaX);
        } else {
            panX += deltaX;
            panY += deltaY;
        }
        return true;
    }

    /**
     * This does not check isActive, so a drag that was cut short by stop is still cleared when its
     * button comes up.
     */
    public boolean mouseReleased(int button) {
        if (dragButton != button)
            return false;
        dragButton = -1;
        return true;
    }

    public boolean mouseScrolled(double x, double y, double delta) {
        if (!isActive())
            return false;
        // Zooming applies over the zoom slider, or over open scene area above the bottom 80
        // pixels; each step multiplies by 1.1 raised to delta, so a delta of 2 scales the zoom by
        // 1.21.
        if (delta != 0 && (ui.method_25396().stream().anyMatch(child -> child instanceof PonderZoomSlider && child.method_25405(x, y)) || y < ui.field_22790 - 80 && !isOverWidget(x, y))) {
            PonderUiZoomAccess zoom = (PonderUiZoomAccess) ui;
            zoom.ponderer$setUserZoom((float) (zoom.ponderer$getUserZoom() * Math.pow(1.1, delta)));
        }
        // Every scroll is consumed while the preview is active, even when it does not change the
        // zoom.
        return true;
    }

    public void renderButtonTooltip(class_332 graphics, int mouseX, int mouseY) {
        if (button == null || !button.field_22764 || !button.isVisible() || !button.method_25405(mouseX, mouseY))
            return;

        graphics.method_51448().method_22903();
        // Translates to depth 7700 so that the tooltip is drawn above the scene and other widgets.
        graphics.method_51448().method_46416(0, 0, 7700);
        graphics.method_51434(ui.getFontRenderer(), controlsTooltip(textVisible), mouseX, mouseY);
        graphics.method_51448().method_22909();
    }

    static List<class_2561> controlsTooltip(boolean textVisible) {
        return controlsTooltip("ponderer.ui.preview.shortcut", textVisible);
    }

    /**
     * The last line changes with textVisible so it names the action the text toggle would take
     * next.
     */
    static List<class_2561> controlsTooltip(String titleKey, boolean textVisible) {
        return List.of(
            class_2561.method_43471(titleKey).method_27692(class_124.field_1068),
            class_2561.method_43471("ponderer.ui.preview.rotate").method_27692(class_124.field_1080),
            class_2561.method_43471("ponderer.ui.preview.pan").method_27692(class_124.field_1080),
            class_2561.method_43471("ponderer.ui.preview.zoom").method_27692(class_124.field_1080),
            class_2561.method_43471(textVisible ? "ponderer.ui.preview.hide_text" : "ponderer.ui.preview.show_text")
                .method_27692(class_124.field_1080)
        );
    }
}
