/*
 * Keeps the state of one free-rotate preview of a Ponder scene and turns mouse input into extra
 * pitch, yaw, pan and zoom for it. createButton builds the toggle button. toggle and stop start
 * and end the preview, and tick ends it when the active scene changes or playback input becomes
 * locked. While the preview is active, the captured partial tick is written into PonderUI's paused
 * clock and identify mode is forced on every tick; stop restores the zoom saved at start and
 * clears the offsets. Drags are tied through dragButton to the press that began them, and find
 * lets other widgets reach this object through its button among the screen's children.
 */
package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.runtime.api.PlaybackInputLocks;
import com.cytadex.ponderer.runtime.mixin.PonderUIAccessor;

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

/**
 * State of one free-rotate preview pass. While active, the rendered clock is
 * frozen, identify mode is on, and the user can rotate, pan and zoom the scene.
 */
public final class PonderFreePreview {

    private final PonderUI ui;
    /**
     * Stays null until createButton runs; every use checks for null except getTextPanelTop.
     */
    private PonderSpeedButton button;

    /**
     * Set to the scene the preview started on and non-null exactly while the preview is active;
     * appliesTo compares against it by identity.
     */
    private PonderScene scene;
    private float partialTicks;     // frozen rendered-clock value while active
    /**
     * User zoom captured when the preview starts and put back by stop, so scroll zoom during the
     * preview does not last beyond it.
     */
    private float originalZoom;

    private float pitch;            // extra user pitch (deg), clamped together with the scene pitch
    private float yaw;              // extra user yaw (deg), wrapped
    private double panX;            // user XY pan (px)
    private double panY;
    /**
     * Mouse button (0 or 1) whose press began the current drag, or -1 when no drag is in progress.
     */
    private int dragButton = -1;
    /**
     * Reset to true at each start; toggleTextVisibility flips it only while the preview is active.
     */
    private boolean textVisible = true;

    public PonderFreePreview(PonderUI ui) {
        this.ui = ui;
    }

    /**
     * Creates the Preview button, right-aligned to the zoom slider bar.
     */
    public PonderSpeedButton createButton(PonderZoomSlider slider) {
        class_2561 label = class_2561.method_43471("ponderer.ui.preview.pause");
        // The width is the label's text width plus 20 px, and subtracting it from the bar's right
        // end aligns the button's right edge with the slider.
        int w = class_310.method_1551().field_1772.method_27525(label) + 20;
        int x = slider.getBarRight() - w;
        // The private subclass is what find looks for, so the button must be built through it.
        button = new PreviewButton(x, slider.getPreviewButtonY(), w, label);
        // Enabled and visible share one flag, so locked input hides the button rather than just
        // disabling it; tick refreshes both.
        button.field_22763 = canToggle();
        button.field_22764 = button.field_22763;
        updateButton();
        return button;
    }

    /**
     * Returns the owner of the first PreviewButton among the screen's children, or null when the
     * screen has none.
     */
    @Nullable
    static PonderFreePreview find(class_437 screen) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof PreviewButton previewButton)
                return previewButton.owner();
        }
        return null;
    }

    /**
     * Its press runs toggle, and owner gives find the enclosing preview.
     */
    private final class PreviewButton extends PonderSpeedButton {
        private PreviewButton(int x, int y, int w, class_2561 label) {
            super(x, y, w, label, class_2561.method_43471("ponderer.ui.preview.shortcut"), PonderFreePreview.this::toggle);
        }

        private PonderFreePreview owner() {
            return PonderFreePreview.this;
        }
    }

    /**
     * Top of the text panel: below the Preview button plus one hint row.
     */
    public int getTextPanelTop() {
        // Requires createButton to have run first: it adds the button's top, its height and one
        // hint row from PonderSmallHint.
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
        return !PlaybackInputLocks.isLocked();
    }

    /**
     * An active preview always stops, even while input is locked; only starting a preview needs
     * the lock to be off.
     */
    public void toggle() {
        if (isActive()) {
            stop();
            return;
        }
        if (!canToggle())
            return;
        textVisible = true;

        // Captures the partial tick, user zoom and active scene; scene becoming non-null is what
        // makes isActive true.
        partialTicks = PonderUI.getPartialTicks();
        originalZoom = ((PonderUiZoomAccess) ui).ponderer$getUserZoom();
        scene = ui.getActiveScene();

        // Freeze the rendered clock.
        PonderUI.ponderPartialTicksPaused = partialTicks;

        ((PonderUIAccessor) ui).ponderer$setIdentifyMode(true);
        // Clears focus and dragging on the screen when the preview starts.
        ui.method_25395(null);
        ui.method_25398(false);
        updateButton();
    }

    public void stop() {
        if (!isActive())
            return;

        // Deselects before dropping the reference, so no identify selection survives the preview.
        scene.deselect();
        scene = null;
        yaw = 0;
        pitch = 0;
        panY = 0;
        panX = 0;
        dragButton = -1;
        ((PonderUiZoomAccess) ui).ponderer$setUserZoom(originalZoom);
        ((PonderUIAccessor) ui).ponderer$setIdentifyMode(false);
        updateButton();
    }

    /** Ends the preview when the scene changes or input becomes locked. */
    public void tick() {
        // Runs even when inactive, so the button appears or hides as soon as the lock state
        // changes.
        if (button != null) {
            button.field_22763 = canToggle();
            button.field_22764 = button.field_22763;
        }
        if (!isActive())
            return;
        // Identity comparison: switching to any other scene object ends the preview.
        if (scene != ui.getActiveScene() || !canToggle()) {
            stop();
            return;
        }
        // Keep identify mode on while the preview is active.
        ((PonderUIAccessor) ui).ponderer$setIdentifyMode(true);
    }

    private void updateButton() {
        if (button != null) {
            // While active the label reads resume and both idle and hover use the click colour, so
            // the button looks held down.
            button.setLabel(class_2561.method_43471(isActive() ? "ponderer.ui.preview.resume" : "ponderer.ui.preview.pause"));
            button.withCustomTheme(isActive() ? PonderButton.COLOR_CLICK : PonderButton.COLOR_IDLE,
                    isActive() ? PonderButton.COLOR_CLICK : PonderButton.COLOR_HOVER, null, null);
        }
    }

    public float partialTicks() {
        return partialTicks;
    }

    /**
     * Called after any seek; resets the frozen clock to the new instant.
     */
    public void refreshAfterSeek() {
        if (isActive()) {
            // Zero rather than the old fraction, so the frozen frame shows the start of the tick
            // the seek landed on.
            partialTicks = 0;
            PonderUI.ponderPartialTicksPaused = 0;
        }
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

    private boolean isOverWidget(double mouseX, double mouseY) {
        // The tooltip widget is excluded because it reports the mouse as over it whenever the
        // preview is active, which would otherwise block every click and scroll.
        return ui.method_25396().stream()
            .anyMatch(child -> !(child instanceof PonderPreviewTooltip) && child.method_25405(mouseX, mouseY));
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks in the bottom 80 px of the screen or over any other widget pass through to the
        // screen.
        if (!isActive() || mouseY >= ui.field_22790 - 80 || isOverWidget(mouseX, mouseY))
            return false;
        // Left starts rotation and right starts panning; the scene selection and screen focus are
        // cleared when either drag begins.
        if (button == 0 || button == 1) {
            dragButton = button;
            scene.deselect();
            ui.method_25395(null);
            return true;
        }
        return false;
    }

    public boolean mouseDragged(int button, double deltaX, double deltaY) {
        if (!isActive() || dragButton != button)
            return false;
        if (button == 0) {
            // Keep the combined pitch inside ±89°; the clamp includes the scene's own pitch.
            float basePitch = scene.getTransform().xRotation.getValue(partialTicks);
            // Subtracting deltaY means an upward drag raises pitch; e.g. scene pitch 30, user
            // pitch 50 and deltaY -20 give 100, which clamps to 89, so pitch becomes 59.
            pitch = class_3532.method_15363(basePitch + pitch - (float) deltaY, -89, 89) - basePitch;
            // Yaw is not clamped, only wrapped into the -180 to 180 degree range.
            yaw = class_3532.method_15393(yaw + (float) deltaX);
        } else {
            // Pan adds up raw pixel deltas with no limit.
            panX += deltaX;
            panY += deltaY;
        }
        return true;
    }

    /**
     * Only the button that began the drag ends it; other buttons return false and reach the
     * screen.
     */
    public boolean mouseReleased(int button) {
        if (dragButton != button)
            return false;
        dragButton = -1;
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDelta) {
        if (!isActive())
            return false;
        // Scrolling zooms over the zoom slider, or over open scene area above the bottom 80 px.
        if (scrollDelta != 0 && (ui.method_25396().stream()
                .anyMatch(child -> child instanceof PonderZoomSlider && child.method_25405(mouseX, mouseY))
                || (mouseY < ui.field_22790 - 80 && !isOverWidget(mouseX, mouseY)))) {
            PonderUiZoomAccess zoomAccess = (PonderUiZoomAccess) ui;
            // Each notch multiplies the zoom by 1.1; e.g. two notches up from 1.0 give 1.21, one
            // notch down gives about 0.909.
            zoomAccess.ponderer$setUserZoom((float) (zoomAccess.ponderer$getUserZoom() * Math.pow(1.1, scrollDelta)));
        }
        // Returns true whenever active, so every scroll is consumed even when the zoom does not
        // change.
        return true;
    }

    public void renderButtonTooltip(class_332 graphics, int mouseX, int mouseY) {
        // Shown only when the button is visible by both checks and under the mouse.
        if (button == null || !button.field_22764 || !button.isVisible() || !button.method_25405(mouseX, mouseY))
            return;
        graphics.method_51448().method_22903();
        // Raised to z 7700 so the tooltip draws above the scene.
        graphics.method_51448().method_46416(0.0F, 0.0F, 7700.0F);
        graphics.method_51434(ui.getFontRenderer(), controlsTooltip(textVisible), mouseX, mouseY);
        graphics.method_51448().method_22909();
    }

    public static List<class_2561> controlsTooltip(boolean textVisible) {
        return controlsTooltip("ponderer.ui.preview.shortcut", textVisible);
    }

    /**
     * The overload lets callers use another shortcut key with the same rotate, pan and zoom lines;
     * the last line offers to hide or show text, depending on textVisible.
     */
    public static List<class_2561> controlsTooltip(String shortcutKey, boolean textVisible) {
        return List.of(
                class_2561.method_43471(shortcutKey).method_27692(class_124.field_1068),
                class_2561.method_43471("ponderer.ui.preview.rotate").method_27692(class_124.field_1080),
                class_2561.method_43471("ponderer.ui.preview.pan").method_27692(class_124.field_1080),
                class_2561.method_43471("ponderer.ui.preview.zoom").method_27692(class_124.field_1080),
                class_2561.method_43471(textVisible ? "ponderer.ui.preview.hide_text" : "ponderer.ui.preview.show_text")
                        .method_27692(class_124.field_1080));
    }
}
