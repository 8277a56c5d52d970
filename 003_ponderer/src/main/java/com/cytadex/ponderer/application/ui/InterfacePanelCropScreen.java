/*
 * Lets the user pick a rectangular crop of an interface panel and passes it back as a normalized
 * [left, top, width, height] list, or null for the whole panel. On first init the draft scene is
 * compiled, playback is sought to just before the chosen step, and a sandbox session is opened;
 * each frame lays out the panel's source rectangle `full` into the on-screen rectangle `display`
 * and draws the selection over it. The selection lives in four normalized edges that left-drag
 * draws or resizes, right-drag moves, and middle-click snaps to a connected pixel region, with
 * Ctrl changing each mode. Done or Enter hands the crop to `onSelected`, and `close` tears down
 * the session and playback when the screen is removed.
 */
package com.cytadex.ponderer.application.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeScreen;
import com.cytadex.ponderer.editor.api.EditorResources;
import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.CompileRequest;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.interfaces.sandbox.Fidelity;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.scene.interfaces.InterfacePanelSpec;
import com.cytadex.ponderer.scene.interfaces.LegacyInterfaceMigrator;
import com.cytadex.ponderer.support.ui.ScreenTooltipBoxWidget;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.TextStencilElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

final class InterfacePanelCropScreen extends AbstractDeclarativeScreen implements AutoCloseable {
    /**
     * Bit flags for `dragMode`: the edge bits can combine for corners (LEFT|TOP = 5), while DRAW
     * and MOVE are used alone.
     */
    private static final int LEFT = 1, RIGHT = 2, TOP = 4, BOTTOM = 8, DRAW = 16, MOVE = 32;
    private static final int HANDLE_RADIUS = 5;
    private final DslScene draft; private final int sceneIndex; private final int stepIndex;
    private final DslScene.DslStep opening; private final Consumer<List<Double>> onSelected;
    private final @Nullable List<Double> initialCrop;
    private @Nullable CompilationResult compiled; private @Nullable SandboxSession session;
    private BoxWidget apply;
    /**
     * `full` is the panel's source rectangle {x, y, w, h} from the session, and `display` is where
     * it is drawn on screen. Both start at 176x166 until `layout` runs with a session.
     */
    private int[] full = {0, 0, 176, 166}; private int[] display = {0, 0, 176, 166};
    /**
     * Selection edges are fractions of the panel in [0, 1], where right and bottom are edges
     * rather than sizes. The press point and the start edges are snapshots taken on mouse-down,
     * and every drag is measured against them.
     */
    private double left, top, right = 1, bottom = 1, pressX, pressY, startLeft, startTop, startRight, startBottom;
    /**
     * Is -1 when no drag is active, so drag and release events for other buttons fall through to
     * the superclass.
     */
    private int dragMode, dragButton = -1;
    private boolean emptyPixelSelection;
    private boolean selectionInitialized;

    InterfacePanelCropScreen(Screen parent, DslScene draft, int sceneIndex, int stepIndex, DslScene.DslStep opening,
                             @Nullable List<Double> crop, Consumer<List<Double>> onSelected) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.interface_panel.range.title");
        this.draft = draft; this.sceneIndex = sceneIndex; this.stepIndex = stepIndex;
        this.opening = opening; this.onSelected = onSelected;
        // The crop is stored as width and height but edited as edges, so right and bottom are
        // clamped to 1. For example, [0.25, 0.5, 0.5, 0.75] gives right 0.75 and bottom min(1,
        // 1.25) = 1.
        initialCrop = crop == null ? null : List.copyOf(crop);
        selectionInitialized = crop != null;
        if (crop != null) {
            InterfacePanelSpec.validateCrop(crop);
            left = crop.get(0);
            top = crop.get(1);
            right = Math.min(1.0, left + crop.get(2));
            bottom = Math.min(1.0, top + crop.get(3));
        }
    }

    @Override protected void init() {
        super.init();
        // Clears any drag in progress, since init runs again on resize.
        dragButton = -1;
        // Only opens the interface once, so re-init on resize keeps the existing session.
        if (session == null) openInterface();
        // Three buttons with 8px gaps. At width 400, (400-40)/3 = 120 is capped to 100, and x =
        // (400-300-16)/2 = 42.
        int w = Math.min(100, Math.max(48, (width - 40) / 3));
        int x = (width - w * 3 - 16) / 2;
        apply = addButton(x, w, "gui.done", this::saveEdits);
        addButton(x + w + 8, w, "ponderer.ui.interface_panel.range.reset", () -> {
            // Reset returns to the full panel and marks the selection uninitialized, so a
            // following Ctrl+middle-click replaces it rather than unioning.
            top = 0;
            left = 0;
            bottom = 1;
            right = 1;
            emptyPixelSelection = false;
            selectionInitialized = false;
        });
        addButton(x + (w + 8) * 2, w, "gui.cancel", this::onClose);
        apply.active = ready();
        apply.updateGradientFromState();
        layout();
    }

    private BoxWidget addButton(int x, int width, String key, Runnable action) {
        BoxWidget button = new ScreenTooltipBoxWidget(x, height - 30, width, 24).withCallback(action);
        button.showingElement(new TextStencilElement(font, Component.translatable(key))
                .centered(true, true).withElementRenderer(BoxWidget.gradientFactory.apply(button)));
        return addRenderableWidget(button);
    }

    private void openInterface() {
        // Registered before compiling so the failure path's `close` can release it.
        EditorResources.track(this);
        try {
            compiled = RuntimeAccess.engineFor(draft).compile(new CompileRequest(SceneSnapshot.of(draft), sceneIndex));
            if (compiled == null) return;
            // Seeks one tick before the step starts, floored at 0. For a step at tick 40, playback
            // is sought to tick 39.
            int tick = Math.max(0, compiled.stepTicks().get(stepIndex) - 1);
            PlaybackExecutionContext.run(() -> compiled.scene().seekToTime(tick));
            session = SandboxSession.open(LegacyInterfaceMigrator.fromStep(opening), compiled.scene().getWorld());
        } catch (RuntimeException error) {
            LogUtils.getLogger().warn("Unable to open interface panel range selector for {}", draft.id, error);
            close();
        }
    }

    private boolean ready() {
        // A schematic-fidelity session is treated as unusable for cropping.
        return session != null && !session.isDestroyed()
                && session.currentScreen() != null && session.fidelity() != Fidelity.SCHEMATIC;
    }

    private void layout() {
        if (session == null) return;
        full = session.panelBounds();
        int hint = font.split(Component.translatable("ponderer.ui.interface_panel.range.hint"),
                Math.max(1, width - 24)).size();
        // The panel area starts below the wrapped hint and keeps 58px at the bottom for status and
        // buttons. With one hint line of height 9 on a 400x300 screen, top = 43 and the available
        // height = 300-43-58 = 199.
        int top = 34 + hint * font.lineHeight, bottom = Math.max(1, height - top - 58);
        // The scale never exceeds 1, so the panel is only shrunk. For a 176x166 panel the factors
        // are 368/176 and 199/166, both above 1, giving scale 1 and display {112, 59, 176, 166}.
        double scale = Math.min(1.0,
                Math.min(Math.max(1, width - 32) / (double) full[2], bottom / (double) full[3]));
        int w = Math.max(1, (int) Math.round(full[2] * scale)), h = Math.max(1, (int) Math.round(full[3] * scale));
        display = new int[]{(width - w) / 2, top + (bottom - h) / 2, w, h};
    }

    @Override public void tick() {
        super.tick();
        if (session != null) session.tick();
        apply.active = ready();
        apply.updateGradientFromState();
    }

    @Override protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Layout is recomputed each frame because the session's panel bounds can change.
        layout();
        if (session != null) session.renderPanel(graphics, -1, -1, partialTicks, full, display);
        graphics.pose().pushPose();
        // Lifts the overlay in z so it draws over the rendered panel.
        graphics.pose().translate(0, 0, 400);
        try {
            renderSelection(graphics);
            apply.active = ready();
            apply.updateGradientFromState();
            renderBreadcrumb(graphics, width / 2, 10);
            graphics.drawWordWrap(font, Component.translatable("ponderer.ui.interface_panel.range.hint"),
                    12, 28, Math.max(1, width - 24), 0xCCCCCC);
        } finally {
            graphics.pose().popPose();
            graphics.flush();
            RenderSystem.clear(256, Minecraft.ON_OSX);
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    private void renderSelection(GuiGraphics graphics) {
        if (ready()) {
            int x0 = sx(left), y0 = sy(top), x1 = sx(right), y1 = sy(bottom);
            int dx = display[0], dy = display[1], dr = dx + display[2], db = dy + display[3];
            // Four strips darken everything inside `display` but outside the selection.
            graphics.fill(dx, dy, dr, y0, 0xA0000000);
            graphics.fill(dx, y1, dr, db, 0xA0000000);
            graphics.fill(dx, y0, x0, y1, 0xA0000000);
            graphics.fill(x1, y0, dr, y1, 0xA0000000);
            graphics.renderOutline(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0), 0xFF7FE6FF);
            // Draws eight handles at the corners and edge midpoints; the centre point is skipped.
            for (int x : new int[]{x0, (x0 + x1) / 2, x1})
                for (int y : new int[]{y0, (y0 + y1) / 2, y1})
                    if (x != (x0 + x1) / 2 || y != (y0 + y1) / 2)
                        graphics.fill(x - 2, y - 2, x + 3, y + 3, 0xFF7FE6FF);
            // The status shows the crop in source pixels relative to the panel origin.
            int[] sourceCrop = InterfacePanelSpec.cropRect(full, crop());
            var status = emptyPixelSelection
                    ? Component.translatable("ponderer.ui.interface_panel.range.no_pixels")
                    : Component.translatable("ponderer.ui.interface_panel.range.selection",
                    sourceCrop[0] - full[0], sourceCrop[1] - full[1], sourceCrop[2], sourceCrop[3]);
            graphics.drawCenteredString(font, status, width / 2, height - 45,
                    emptyPixelSelection ? 0xFFCC55 : 0xFFFFFF);
        } else
            graphics.drawCenteredString(font, Component.translatable("ponderer.ui.interface_panel.range.unavailable"),
                    width / 2, height - 45, 0xFF8888);
    }
    /**
     * `sx` and `sy` map a normalized edge to screen pixels, and `nx` and `ny` map back, clamped to
     * [0, 1]. With display {112, 59, 176, 166}, nx(200) = 88/176 = 0.5.
     */
    private int sx(double value) { return display[0] + (int) Math.round(value * display[2]); }
    private int sy(double value) { return display[1] + (int) Math.round(value * display[3]); }
    private double nx(double value) { return Math.clamp((value - display[0]) / (double) display[2], 0, 1); }
    private double ny(double value) { return Math.clamp((value - display[1]) / (double) display[3], 0, 1); }
    /**
     * Returns the edge bits within HANDLE_RADIUS of the mouse, one horizontal and one vertical
     * edge at most. When both edges of a pair are close, as on a very thin selection, the nearer
     * one wins and ties go to left or top.
     */
    private int hitEdges(double mouseX, double mouseY) {
        int result = 0;
        if (mouseY >= sy(top) - HANDLE_RADIUS && mouseY <= sy(bottom) + HANDLE_RADIUS) {
            double leftDistance = Math.abs(mouseX - sx(left));
            double rightDistance = Math.abs(mouseX - sx(right));
            if (Math.min(leftDistance, rightDistance) <= HANDLE_RADIUS)
                result |= leftDistance <= rightDistance ? LEFT : RIGHT;
        }
        if (mouseX >= sx(left) - HANDLE_RADIUS && mouseX <= sx(right) + HANDLE_RADIUS) {
            double topDistance = Math.abs(mouseY - sy(top));
            double bottomDistance = Math.abs(mouseY - sy(bottom));
            if (Math.min(topDistance, bottomDistance) <= HANDLE_RADIUS)
                result |= topDistance <= bottomDistance ? TOP : BOTTOM;
        }
        return result;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (!ready()) return false;
        if (button != 0 && button != 1 && button != 2) return false;
        layout();
        // Middle-click only counts strictly inside the drawn panel and never starts a drag.
        if (button == 2) {
            if (mouseX < display[0] || mouseY < display[1] || mouseX >= display[0] + display[2]
                    || mouseY >= display[1] + display[3])
                return false;
            dragButton = -1;
            setDragging(false);
            // Capping at w-1 keeps a click on the far edge (nx = 1) inside the panel.
            int panelX = full[0] + Math.min(full[2] - 1, (int) (nx(mouseX) * full[2]));
            int panelY = full[1] + Math.min(full[3] - 1, (int) (ny(mouseY) * full[3]));
            int[] closedRegion = session.connectedPanelPixels(full, panelX, panelY);
            // A null region means no pixels were found, which the status line reports.
            emptyPixelSelection = closedRegion == null;
            if (closedRegion != null) {
                // Converts the region to edges. With full {10, 20, 176, 166} and region {54, 20,
                // 88, 83}, this gives left 44/176 = 0.25, top 0, right 132/176 = 0.75 and bottom
                // 83/166 = 0.5.
                double regionLeft = (closedRegion[0] - full[0]) / (double) full[2];
                double regionTop = (closedRegion[1] - full[1]) / (double) full[3];
                double regionRight = (closedRegion[0] - full[0] + closedRegion[2]) / (double) full[2];
                double regionBottom = (closedRegion[1] - full[1] + closedRegion[3]) / (double) full[3];
                // Ctrl unions the region with the existing selection, but only once one has been
                // chosen; otherwise the default full-panel box would swallow it.
                if (hasControlDown() && selectionInitialized) {
                    left = Math.min(left, regionLeft);
                    top = Math.min(top, regionTop);
                    right = Math.max(right, regionRight);
                    bottom = Math.max(bottom, regionBottom);
                } else {
                    left = regionLeft;
                    top = regionTop;
                    right = regionRight;
                    bottom = regionBottom;
                }
                selectionInitialized = true;
            }
            return true;
        }
        // Presses may land up to HANDLE_RADIUS outside the panel so that handles on the border
        // stay grabbable.
        if (mouseX < display[0] - HANDLE_RADIUS || mouseY < display[1] - HANDLE_RADIUS
                || mouseX > display[0] + display[2] + HANDLE_RADIUS
                || mouseY > display[1] + display[3] + HANDLE_RADIUS) return false;
        pressX = nx(mouseX);
        pressY = ny(mouseY);
        startLeft = left;
        startTop = top;
        startRight = right;
        startBottom = bottom;
        // Right button moves the box, and only when pressed inside it; left button resizes from a
        // hit edge or else draws a new box.
        if (button == 1) {
            if (pressX < left || pressX > right || pressY < top || pressY > bottom) return false;
            dragMode = MOVE;
        } else {
            dragMode = hitEdges(mouseX, mouseY);
            if (dragMode == 0) dragMode = DRAW;
        }
        dragButton = button;
        setDragging(true);
        // Applied at once so that a fresh DRAW collapses to a minimum-size box at the press point.
        updateSelection(pressX, pressY);
        return true;
    }

    @Override public boolean mouseDragged(double mouseX, double mouseY, int button,
                                          double dragX, double dragY) {
        if (button != dragButton || !ready()) return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        updateSelection(nx(mouseX), ny(mouseY));
        return true;
    }

    private void updateSelection(double x, double y) {
        emptyPixelSelection = false;
        selectionInitialized = true;
        // The smallest selection is one source pixel, for example 1/176 of the width.
        double minimumWidth = 1.0 / full[2], minimumHeight = 1.0 / full[3];
        double deltaX = x - pressX, deltaY = y - pressY;
        if (dragMode == MOVE) {
            // The delta is clamped so the box keeps its size and stays in [0, 1]. With start edges
            // 0.2 and 0.6, deltaX 0.5 is clamped to 0.4, giving left 0.6 and right 1.
            deltaX = Math.clamp(deltaX, -startLeft, 1 - startRight);
            deltaY = Math.clamp(deltaY, -startTop, 1 - startBottom);
            left = startLeft + deltaX;
            right = startRight + deltaX;
            top = startTop + deltaY;
            bottom = startBottom + deltaY;
            return;
        }
        if (dragMode == DRAW) {
            if (hasControlDown()) {
                // Ctrl-draw grows the box symmetrically around the press point, limited by the
                // nearer border. With centre 0.3 and x 0.9, the request of 0.6 is capped to 0.3,
                // giving edges 0 and 0.6.
                double centerX = Math.clamp(pressX, minimumWidth / 2, 1 - minimumWidth / 2);
                double centerY = Math.clamp(pressY, minimumHeight / 2, 1 - minimumHeight / 2);
                double halfWidth = symmetricHalfSize(Math.abs(x - centerX), centerX, minimumWidth);
                double halfHeight = symmetricHalfSize(Math.abs(y - centerY), centerY, minimumHeight);
                left = centerX - halfWidth;
                right = centerX + halfWidth;
                top = centerY - halfHeight;
                bottom = centerY + halfHeight;
            } else {
                left = Math.min(pressX, x);
                right = Math.max(pressX, x);
                top = Math.min(pressY, y);
                bottom = Math.max(pressY, y);
                // A box thinner than one pixel is widened to the right, shifted left if needed to
                // stay within 1.
                if (right - left < minimumWidth) {
                    left = Math.min(left, 1 - minimumWidth);
                    right = left + minimumWidth;
                }
                if (bottom - top < minimumHeight) {
                    top = Math.min(top, 1 - minimumHeight);
                    bottom = top + minimumHeight;
                }
            }
            return;
        }
        if ((dragMode & (LEFT | RIGHT)) != 0) {
            if (hasControlDown()) {
                // Ctrl on an edge resizes symmetrically about the start centre. Dragging the left
                // edge outward is a negative deltaX, which grows the half width.
                double centerX = (startLeft + startRight) / 2.0;
                double halfWidth = symmetricHalfSize((startRight - startLeft) / 2.0
                        + ((dragMode & LEFT) != 0 ? -deltaX : deltaX), centerX, minimumWidth);
                left = centerX - halfWidth;
                right = centerX + halfWidth;
            } else if ((dragMode & LEFT) != 0)
                left = Math.clamp(startLeft + deltaX, 0, Math.max(0, startRight - minimumWidth));
            else right = Math.clamp(startRight + deltaX, Math.min(1, startLeft + minimumWidth), 1);
        }
        if ((dragMode & (TOP | BOTTOM)) != 0) {
            if (hasControlDown()) {
                double centerY = (startTop + startBottom) / 2.0;
                double halfHeight = symmetricHalfSize((startBottom - startTop) / 2.0
                        + ((dragMode & TOP) != 0 ? -deltaY : deltaY), centerY, minimumHeight);
                top = centerY - halfHeight;
                bottom = centerY + halfHeight;
            } else if ((dragMode & TOP) != 0)
                top = Math.clamp(startTop + deltaY, 0, Math.max(0, startBottom - minimumHeight));
            else bottom = Math.clamp(startBottom + deltaY, Math.min(1, startTop + minimumHeight), 1);
        }
    }

    /**
     * Caps the half size at the distance from the centre to the nearer border. The lower bound is
     * also limited by that distance so the clamp range stays valid when the centre sits within
     * half a pixel of a border.
     */
    private static double symmetricHalfSize(double requested, double center, double minimum) {
        double available = Math.min(center, 1 - center);
        return Math.clamp(requested, Math.min(minimum / 2, available), available);
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != dragButton) return super.mouseReleased(mouseX, mouseY, button);
        // The release position is applied as the final drag update.
        if (ready()) updateSelection(nx(mouseX), ny(mouseY));
        dragButton = -1;
        setDragging(false);
        return true;
    }

    private @Nullable List<Double> crop() {
        // A full-panel selection is reported as null, meaning no crop.
        if (left == 0 && top == 0 && right == 1 && bottom == 1) return null;
        // Returns the stored list when the edges still match the constructor's conversion. The
        // constructor clamped right and bottom, so rebuilding from edges could differ from the
        // original list (for example, a height of 0.75 at top 0.5), and this keeps
        // `hasUnsavedChanges` false.
        if (initialCrop != null && left == initialCrop.get(0) && top == initialCrop.get(1)
                && right == Math.min(1.0, initialCrop.get(0) + initialCrop.get(2))
                && bottom == Math.min(1.0, initialCrop.get(1) + initialCrop.get(3)))
            return initialCrop;
        return List.of(left, top, right - left, bottom - top);
    }
    @Override protected boolean saveEdits() {
        // Does nothing while the panel is unavailable, so Enter cannot submit a crop the user
        // could not see.
        if (!ready()) return false;
        onSelected.accept(crop());
        onClose();
        return true;
    }
    @Override protected boolean hasUnsavedChanges() { return !Objects.equals(initialCrop, crop()); }
    @Override protected int getUnsavedChangeCount() { return hasUnsavedChanges() ? 1 : 0; }
    @Override protected void discardEdits() {
        // Restores the same edges the constructor derived from the initial crop.
        selectionInitialized = initialCrop != null;
        emptyPixelSelection = false;
        left = initialCrop == null ? 0 : initialCrop.get(0);
        top = initialCrop == null ? 0 : initialCrop.get(1);
        right = initialCrop == null ? 1 : Math.min(1.0, left + initialCrop.get(2));
        bottom = initialCrop == null ? 1 : Math.min(1.0, top + initialCrop.get(3));
    }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            saveEdits();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    @Override public void onClose() { minecraft.setScreen(parent); }
    @Override public void removed() { try { close(); } finally { super.removed(); } }

    @Override public void close() {
        // The fields are cleared before teardown so that a second call, from `removed` after an
        // error path has already closed, finds nothing to destroy. The nested `finally` blocks run
        // the playback close and `EditorResources.release` even if an earlier step throws.
        SandboxSession closingSession = session; CompilationResult closingCompilation = compiled;
        session = null; compiled = null;
        try { if (closingSession != null) closingSession.destroy("panel range selector closed"); }
        finally {
            try { if (closingCompilation != null) closingCompilation.playback().close(); }
            finally { EditorResources.release(this); }
        }
    }
}
