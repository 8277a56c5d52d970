/*
 * Embeds a playable preview of one compiled scene segment in an editor screen; the host forwards
 * layout, tick, render, tooltip, mouse and key events to it. `load` compiles a `DslScene` segment
 * into a `PonderScene`, wraps it in a private `PonderUI` subclass with a progress bar, and queues
 * a seek to the first step. The viewer's pitch, yaw, zoom and pan are kept as offsets that
 * `applyPreviewTransform` lays over the scene's own transform. `renderScene` and `findPoint` each
 * save and restore everything that method changes, so playback state outlives every frame and
 * pick. Step navigation goes through `pendingListTick`, which `render` consumes. `playStep` lets
 * `tick` advance the scene until the playback reports the step done. Point picking ray-casts the
 * cursor into visible world sections, highlights the hit each frame and hands the chosen point to
 * a callback on a button-2 click.
 */
package com.cytadex.ponderer.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.mixin.PonderSceneAccessor;
import com.cytadex.ponderer.mixin.RenderSystemShaderLightsAccessor;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.DynamicPonderPlugin;
import com.cytadex.ponderer.ponder.PonderRenderCache;
import com.cytadex.ponderer.ponder.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.projector.client.ProjectorRenderContext;
import com.cytadex.ponderer.ui.catnip.ScreenTooltipBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.gui.element.FadableScreenElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.render.DefaultSuperRenderTypeBuffer;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.ui.PonderProgressBar;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3341;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_768;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

final class SceneEditorPreview implements AutoCloseable {
    /**
     * The two light directions given to `setupLevelDiffuseLighting` while the scene is drawn;
     * `renderScene` puts back the lights it captured beforehand once it finishes.
     */
    private static final Vector3f LIGHT_0 = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();
    private static final Vector3f LIGHT_1 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
    private static final int PROGRESS_GAP = 4;
    /**
     * Vertical space reserved under the preview: a 22-pixel bar plus the 4-pixel gap, 26 in total,
     * which `occupiedArea` adds to the height while `layoutProgressBar` places the bar 4 below the
     * preview's bottom edge.
     */
    private static final int PROGRESS_FOOTPRINT = 22 + PROGRESS_GAP;
    /**
     * Shared by `layoutProgressBar` for the slider width and by `renderScene`, which lays the text
     * overlay out at a size enlarged by 1/0.8 and then scales the pose down by 0.8.
     */
    private static final float OVERLAY_SCALE = 0.8F;
    /**
     * Zoom after construction and after `resetView`; it multiplies the fitted scale in
     * `applyPreviewTransform`.
     */
    private static final float DEFAULT_ZOOM = 1.21F;
    /**
     * Lower bound on the overlay's layout width: a 400-wide preview gives 400 / 0.8 = 500, which
     * is raised to 720.
     */
    private static final int MIN_OVERLAY_LAYOUT_WIDTH = 720;

    /**
     * Null means no scene is loaded: `render` shows the unavailable message, and most handlers
     * return false or do nothing.
     */
    private @Nullable PreviewPonderUI ponder;
    private @Nullable PonderProgressBar progressBar;
    /**
     * Start tick of each step, by step index. `stepAtCursor` stops scanning at the first entry
     * after the current tick, so it relies on this order.
     */
    private List<Integer> stepTicks = List.of();
    /**
     * While true, `tick` advances the scene itself; cleared when the step completes or by any
     * seek, scrub or pick start.
     */
    private boolean playingStep;
    /**
     * Tick requested by `seekStep` and applied by the next `render`; -1 means nothing is pending.
     */
    private int pendingListTick = -1;
    private int x;
    private int y;
    private int width;
    private int height;
    private float pitch;
    private float yaw;
    private float zoom = DEFAULT_ZOOM;
    private double panX;
    private double panY;
    /**
     * Mouse button (0 rotates, 1 pans) that began a drag over the model, or -1 when no drag is
     * active.
     */
    private int dragButton = -1;
    /**
     * Set when the progress bar takes a press; drags and the release of button 0 are then
     * forwarded to the bar.
     */
    private boolean scrubbing;
    /**
     * `method_658` value at the last seek or step tick; `render` interpolates from it. -1 makes
     * `render` use `frozenPartialTick` instead.
     */
    private long listSeekStart = -1L;
    /**
     * Partial tick shown while `listSeekStart` is -1: 1 after seeks, step ticks and resets, and 0
     * while scrubbing.
     */
    private float frozenPartialTick = 1.0F;
    private boolean textVisible = true;
    /**
     * Stops the T key's auto-repeat from toggling the text again until the key is released.
     */
    private boolean textKeyHeld;
    private @Nullable PointPick pointPick;
    /**
     * Recomputed by every `render` through `findPoint`; it drives the highlight and the coordinate
     * line in the tooltip.
     */
    private @Nullable PointPickResult hoveredPoint;
    /**
     * Partial tick of the last drawn frame, so a pick made in `mouseClicked` uses the same view
     * the user saw.
     */
    private float renderedPartialTick = 1.0F;
    /**
     * Reusable values swapped into the scene transform for one frame or pick; they hold the
     * playback rotation plus the viewer offset. The original objects are always put back
     * afterward.
     */
    private final LerpedFloat renderPitch = LerpedFloat.angular();
    private final LerpedFloat renderYaw = LerpedFloat.angular();
    private final ScreenTooltipBoxWidget resetButton;
    private @Nullable ScreenTooltipBoxWidget previewButton;
    /**
     * A thin white outline drawn over a thicker black one, giving the selected block a dark border
     * in `renderPointPick`.
     */
    private final AABBOutline pointPickOutline = new AABBOutline(new class_238(0, 0, 0, 1, 1, 1));
    private final AABBOutline pointPickBorderOutline = new AABBOutline(new class_238(0, 0, 0, 1, 1, 1));

    /**
     * Holds the single compiled scene and its playback controller, and runs every seek inside
     * `ProjectorRenderContext`.
     */
    private static final class PreviewPonderUI extends PonderUI {
        /**
         * Scale factor of the scene when it was wrapped; `replay` restores it before restarting
         * the scene.
         */
        private final float initialScale;
        private final DynamicPonderPlugin.EditorScenePlayback playback;

        PreviewPonderUI(PonderScene scene, DynamicPonderPlugin.EditorScenePlayback playback) {
            super(List.of(scene));
            this.initialScale = scene.getScaleFactor();
            this.playback = playback;
        }

        @Override
        public class_327 getFontRenderer() {
            return class_310.method_1551().field_1772;
        }

        /**
         * Bounds the request to 0 through the scene's total time with `method_15340`. While a step
         * is being previewed, it switches playback back to the timeline and replays from the start
         * before seeking, even when the target equals the current tick. On the timeline it seeks
         * only when the tick actually changes.
         */
        @Override
        public void seekToTime(int time) {
            int target = class_3532.method_15340(time, 0, this.getActiveScene().getTotalTime());
            if (this.playback.isPreviewingStep()) {
                this.playback.resumeTimeline();
                ProjectorRenderContext.run(() -> {
                    this.replay();
                    super.seekToTime(target);
                });
            } else if (target != this.getActiveScene().getCurrentTime()) {
                ProjectorRenderContext.run(() -> super.seekToTime(target));
            }
        }

        /**
         * Restores the wrapped scale, clears the view offset and default scale through the
         * accessor casts, then `begin` restarts the scene. The caller's `super.seekToTime` then
         * moves it forward to the target.
         */
        protected void replay() {
            PonderScene scene = this.getActiveScene();
            ((PonderSceneAccessor) scene).ponderer$setScaleFactor(this.initialScale);
            PonderSceneViewOffsetAccess view = (PonderSceneViewOffsetAccess) scene;
            view.ponderer$resetViewOffset();
            view.ponderer$setDefaultScale(Float.NaN);
            scene.begin();
        }
    }

    /**
     * Outline widths of 1/48 for the white line and 1/24 for the black border make the border show
     * on both sides. The reset button is sized 24 by 24 here but positioned only in `setBounds`.
     */
    SceneEditorPreview() {
        this.pointPickOutline.getParams().lineWidth(1 / 48F).colored(0xFFFFFF).disableLineNormals();
        this.pointPickBorderOutline.getParams().lineWidth(1 / 24F).colored(0).disableLineNormals();

        this.resetButton = new ScreenTooltipBoxWidget(0, 0, 24, 24);
        this.resetButton.withPadding(4, 4).withCallback(this::resetView);
        this.resetButton.method_25355(class_2561.method_43471("ponderer.ui.preview.reset"));
        this.resetButton.showingElement(PonderGuiTextures.ICON_PONDER_REPLAY.asStencil()
                .withElementRenderer((FadableScreenElement) BoxWidget.gradientFactory.apply(this.resetButton)));
    }

    /**
     * Until this runs, `previewButton` is null, and every use of it checks for that. A button
     * created after the last `setBounds` call stays at 0,0 until bounds are set again. Calling
     * this again replaces the button.
     */
    void setStepPreviewAction(Runnable action) {
        this.previewButton = new ScreenTooltipBoxWidget(0, 0, 24, 24);
        this.previewButton.withPadding(4, 4).withCallback(action);
        this.previewButton.method_25355(class_2561.method_43471("ponderer.ui.step_editor.preview"));
        this.previewButton.showingElement(PonderGuiTextures.ICON_PONDER_RIGHT.asStencil()
                .withElementRenderer((FadableScreenElement) BoxWidget.gradientFactory.apply(this.previewButton)));
    }

    /**
     * Snapshot of the viewer camera and text toggle. `load` and `close` never touch these fields,
     * so a snapshot taken with one scene can be restored with another.
     */
    record ViewState(float pitch, float yaw, float zoom, double panX, double panY, boolean textVisible) {
    }

    /**
     * Selects which point formula `findPoint` applies to the hit block and face. It also decides
     * whether `renderPointPick` draws a face cross (`FACE_CENTER`) or a block outline (the other
     * two).
     */
    enum PointPickMode {
        FACE_CENTER,
        BLOCK,
        ADJACENT_BLOCK
    }

    private record PointPick(PointPickMode mode, Consumer<class_243> onPicked) {
    }

    private record PointPickResult(class_243 point, class_2350 face, WorldSectionElement section) {
    }

    /**
     * Depth is the z of the hit after the section's transform; `findPoint` keeps the hit with the
     * greatest value.
     */
    private record SectionHit(WorldSectionElement section, class_3965 hit, float depth) {
    }

    ViewState viewState() {
        return new ViewState(this.pitch, this.yaw, this.zoom, this.panX, this.panY, this.textVisible);
    }

    void restoreView(ViewState state) {
        this.pitch = state.pitch();
        this.yaw = state.yaw();
        this.zoom = state.zoom();
        this.panX = state.panX();
        this.panY = state.panY();
        this.textVisible = state.textVisible();
    }

    /**
     * Callback of the reset button. It also clears `dragButton`, so a drag in progress stops
     * moving the view; text visibility is left as it is.
     */
    private void resetView() {
        this.yaw = 0;
        this.pitch = 0;
        this.zoom = DEFAULT_ZOOM;
        this.panX = 0;
        this.panY = 0;
        this.dragButton = -1;
    }

    /**
     * Uses the left two fifths of the screen, centered on three fifths of its height: a 1000 by
     * 600 screen gives height 360, top 120 and width 400. The `max` keeps the height at least 1
     * for very small screens.
     */
    void layoutOnLeft(int screenWidth, int screenHeight) {
        int modelHeight = Math.max(1, screenHeight * 3 / 5);
        int modelTop = (screenHeight - modelHeight) / 2;
        this.setBounds(0, modelTop, screenWidth * 2 / 5, modelHeight);
    }

    /** The preview area plus the progress bar below it. */
    class_768 occupiedArea() {
        // Example: bounds 0,120 with size 400 by 360 occupy 400 by 386.
        return new class_768(this.x, this.y, this.width, this.height + PROGRESS_FOOTPRINT);
    }

    /**
     * The active pick is saved before `close` clears it and restored only on success, so a reload
     * keeps an armed pick. A null compile or a `RuntimeException` leaves the preview empty and
     * returns false; the exception path closes again and logs a warning.
     */
    boolean load(DslScene definition, int segmentIndex) {
        PointPick selection = this.pointPick;
        this.close();
        try {
            DynamicPonderPlugin.EditorScene compiled = new DynamicPonderPlugin().compileEditorScene(definition, segmentIndex);
            if (compiled == null) {
                return false;
            }
            this.ponder = new PreviewPonderUI(compiled.scene(), compiled.playback());
            // The `PonderUI` takes the preview size; `renderScene` swaps in the overlay size for
            // the text pass and restores this size afterward.
            this.ponder.field_22789 = this.width;
            this.ponder.field_22790 = this.height;
            PreviewPonderUI owner = this.ponder;
            // Created as a 1 by 1 bar at 0,0 and positioned by `layoutProgressBar`. A click while
            // a step is previewed first seeks to 0, which returns playback to the timeline before
            // the bar handles the click.
            this.progressBar = new PonderProgressBar(owner, 0, 0, 1, 1) {
                @Override
                public void method_25348(double mouseX, double mouseY) {
                    if (owner.playback.isPreviewingStep()) {
                        owner.seekToTime(0);
                    }
                    super.method_25348(mouseX, mouseY);
                }
            };
            this.stepTicks = List.copyOf(compiled.stepTicks());
            // Queues the first step's tick; the seek itself happens in the next `render`.
            this.seekStep(0);
            this.layoutProgressBar();
            this.pointPick = selection;
            return true;
        } catch (RuntimeException exception) {
            this.close();
            LogUtils.getLogger().warn("Unable to compile scene editor preview for {} segment {}",
                    definition.id, segmentIndex, exception);
            return false;
        }
    }

    /**
     * Width and height are kept at least 1, so the fit and overlay calculations never divide by
     * zero and `containsModel` has a nonempty area. The reset button sits in the top-right corner
     * with a 4-pixel margin, and the preview button sits 4 to its left on the same row.
     */
    void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        if (this.ponder != null) {
            this.ponder.field_22789 = this.width;
            this.ponder.field_22790 = this.height;
        }
        this.resetButton.method_46421(x + this.width - this.resetButton.method_25368() - 4);
        this.resetButton.method_46419(y + 4);
        if (this.previewButton != null) {
            this.previewButton.method_46421(this.resetButton.method_46426() - this.previewButton.method_25368() - 4);
            this.previewButton.method_46419(this.resetButton.method_46427());
        }
        this.layoutProgressBar();
    }

    private void layoutProgressBar() {
        if (this.progressBar == null) {
            return;
        }

        // Example width 400: (400 - 24) * 0.8 = 300.8 rounds to 301, centered at x + 49 and placed
        // 4 below the preview.
        int sliderWidth = Math.max(1, Math.round((this.width - 24) * OVERLAY_SCALE));
        this.progressBar.method_46421(this.x + (this.width - sliderWidth) / 2);
        this.progressBar.method_46419(this.y + this.height + PROGRESS_GAP);
        this.progressBar.method_25358(sliderWidth);
    }

    /**
     * During step playback, each call advances the scene one tick at the current time with partial
     * tick 0. It also restarts the interpolation clock so `render` eases from the previous tick's
     * state over the next 50 units of `method_658`. Playback stops when the step is complete or
     * the scene is finished. The bar and buttons are ticked on every call.
     */
    void tick() {
        if (this.playingStep && this.ponder != null) {
            PonderScene scene = this.ponder.getActiveScene();
            ProjectorRenderContext.runWithFrameTime(scene.getCurrentTime(), 0f, scene::tick);
            this.listSeekStart = class_156.method_658();
            this.frozenPartialTick = 1.0F;
            if (this.ponder.playback.isStepComplete() || scene.isFinished()) {
                this.playingStep = false;
            }
        }
        if (this.progressBar != null) {
            this.progressBar.tick();
        }
        this.resetButton.tick();
        if (this.previewButton != null) {
            this.previewButton.tick();
        }
    }

    /**
     * Indices outside `stepTicks` are ignored. The seek runs before `previewStep` because
     * `seekToTime` while a step is previewed would switch playback back to the timeline. Example:
     * a step starting at tick 40 seeks to 39, and a step at tick 0 seeks to 0.
     */
    void playStep(int stepIndex) {
        if (this.ponder == null || stepIndex < 0 || stepIndex >= this.stepTicks.size()) {
            return;
        }
        this.cancelPointPick();
        this.pendingListTick = -1;
        this.scrubbing = false;
        this.dragButton = -1;
        this.ponder.seekToTime(Math.max(0, this.stepTicks.get(stepIndex) - 1));
        this.ponder.playback.previewStep(stepIndex);
        // Play from the prepared pre-step state without a timeline-return animation.
        this.listSeekStart = -1L;
        this.frozenPartialTick = 1.0F;
        this.playingStep = true;
    }

    /**
     * Returns the last step whose start tick is at or before the current tick, or 0 when there is
     * no scene or no step has started. With `stepTicks` [0, 40, 90], tick 60 gives 1 and tick 90
     * gives 2.
     */
    int stepAtCursor() {
        int currentTick = this.ponder == null ? 0 : this.ponder.getActiveScene().getCurrentTime();
        int stepIndex = 0;
        for (int index = 0; index < this.stepTicks.size() && this.stepTicks.get(index) <= currentTick; index++) {
            stepIndex = index;
        }
        return stepIndex;
    }

    /**
     * Always stops step playback. The target tick is queued only when no scrub is active and the
     * index is valid; otherwise nothing is queued.
     */
    void seekStep(int stepIndex) {
        this.playingStep = false;
        if (!this.scrubbing && stepIndex >= 0 && stepIndex < this.stepTicks.size()) {
            this.pendingListTick = this.stepTicks.get(stepIndex);
        }
    }

    boolean isScrubbing() {
        return this.scrubbing;
    }

    /**
     * Returns false without a scene. Any earlier pick is dropped without calling its callback,
     * step playback stops, and a model drag in progress ends.
     */
    boolean startPointPick(PointPickMode mode, Consumer<class_243> onPicked) {
        if (this.ponder == null) {
            return false;
        }
        this.cancelPointPick();
        this.playingStep = false;
        this.pointPick = new PointPick(mode, onPicked);
        this.dragButton = -1;
        return true;
    }

    /**
     * Returns whether a pick was active. It also clears the scene selection, as `findPoint` does
     * before each pick.
     */
    boolean cancelPointPick() {
        if (this.pointPick == null) {
            return false;
        }
        this.pointPick = null;
        this.hoveredPoint = null;
        if (this.ponder != null) {
            this.ponder.getActiveScene().deselect();
        }
        return true;
    }

    /**
     * Order matters. The pending seek is applied before the partial tick is chosen, and
     * `hoveredPoint` is found before `renderScene` draws its highlight. Buttons are drawn even
     * when no scene is loaded.
     */
    void render(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        if (this.ponder == null) {
            graphics.method_27534(class_310.method_1551().field_1772,
                    class_2561.method_43471("ponderer.ui.scene_editor.preview_unavailable"),
                    this.x + this.width / 2, this.y + this.height / 2, 0xAAAAAA);
        } else {
            // If the seek moved the scene away from a tick above 0, interpolation restarts from
            // now. A seek from tick 0, or one that lands on the same tick, keeps the frozen
            // partial tick of 1.
            if (this.pendingListTick >= 0) {
                int previousTick = this.ponder.getActiveScene().getCurrentTime();
                this.ponder.seekToTime(this.pendingListTick);
                if (previousTick != this.ponder.getActiveScene().getCurrentTime()) {
                    this.listSeekStart = previousTick > 0 ? class_156.method_658() : -1L;
                    this.frozenPartialTick = 1.0F;
                }
                this.pendingListTick = -1;
            }

            // Elapsed `method_658` units since the seek, divided by 50, with bounds 0 and 1
            // through `method_15363`; 25 units after a seek gives 0.5.
            float scenePartialTick = this.listSeekStart < 0L ? this.frozenPartialTick
                    : class_3532.method_15363((class_156.method_658() - this.listSeekStart) / 50F, 0f, 1f);
            this.renderedPartialTick = scenePartialTick;
            this.hoveredPoint = this.findPoint(mouseX, mouseY);
            this.renderScene(graphics, scenePartialTick);
            // `load` creates the bar whenever it creates the scene, and `close` clears both.
            this.progressBar.method_25394(graphics, mouseX, mouseY, partialTicks);
        }
        this.renderButtons(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Z 7700 puts the buttons above the scene (4800) and the overlay (6500). The push and pop are
     * paired in `finally`.
     */
    private void renderButtons(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.method_51448().method_22903();
        try {
            graphics.method_51448().method_46416(0, 0, 7700);
            this.resetButton.method_25394(graphics, mouseX, mouseY, partialTicks);
            if (this.previewButton != null) {
                this.previewButton.method_25394(graphics, mouseX, mouseY, partialTicks);
            }
        } finally {
            graphics.method_51448().method_22909();
        }
    }

    /**
     * Only one tooltip is shown, in this priority: preview button, then the pick hint while
     * picking over the model, then the reset button's controls list. Without a scene, only the
     * preview button's tooltip can appear.
     */
    void renderTooltip(class_332 graphics, int mouseX, int mouseY) {
        if (this.previewButton != null && this.previewButton.method_25405(mouseX, mouseY)) {
            this.renderControlTooltip(graphics, mouseX, mouseY, List.of(class_2561.method_43471("ponderer.ui.step_editor.preview")));
            return;
        }
        if (this.ponder == null) {
            return;
        }
        if (this.pointPick != null && this.containsModel(mouseX, mouseY) && !this.isOverControls(mouseX, mouseY)) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43471("ponderer.ui.pick.preview.hint"));
            if (this.hoveredPoint != null) {
                class_243 point = this.hoveredPoint.point();
                // `Locale.ROOT` and `formatCoordinate` give a fixed form such as "[ 2, 1.5, 3 ]".
                lines.add(class_2561.method_43470(String.format(Locale.ROOT, "[ %s, %s, %s ]",
                        formatCoordinate(point.field_1352), formatCoordinate(point.field_1351),
                        formatCoordinate(point.field_1350))));
            }
            // Same flush, depth and z 8000 steps as `renderControlTooltip`, so the hint appears
            // above the scene, overlay and buttons.
            graphics.method_51452();
            graphics.method_51448().method_22903();
            try {
                RenderSystem.disableDepthTest();
                graphics.method_51448().method_46416(0, 0, 8000);
                graphics.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY);
                graphics.method_51452();
            } finally {
                graphics.method_51448().method_22909();
            }
            return;
        }
        if (!this.resetButton.method_25405(mouseX, mouseY)) {
            return;
        }

        this.renderControlTooltip(graphics, mouseX, mouseY, PonderFreePreview.controlsTooltip("ponderer.ui.preview.reset", this.textVisible));
    }

    private void renderControlTooltip(class_332 graphics, int mouseX, int mouseY, List<class_2561> lines) {
        // Flush pending draws so the tooltip is drawn on top of them.
        graphics.method_51452();
        // Z 8000 with depth testing off lifts the tooltip above the buttons at 7700. The second
        // flush draws it before the pose is popped.
        graphics.method_51448().method_22903();
        try {
            RenderSystem.disableDepthTest();
            graphics.method_51448().method_46416(0, 0, 8000);
            graphics.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY);
            graphics.method_51452();
        } finally {
            graphics.method_51448().method_22909();
        }
    }

    /**
     * Draws the 3D scene clipped to the preview rectangle at z 4800. It then removes the clip and
     * draws the text overlay at 0.8 scale at z 6500. Everything it changes, including the
     * transform, scale, `PonderUI` size, camera, scissor, lights and blend, is restored in
     * `finally`, even if rendering throws.
     */
    private void renderScene(class_332 graphics, float partialTicks) {
        class_310 minecraft = class_310.method_1551();
        PonderScene scene = this.ponder.getActiveScene();
        PonderScene.SceneTransform transform = scene.getTransform();
        LerpedFloat originalPitch = transform.xRotation;
        LerpedFloat originalYaw = transform.yRotation;
        PonderSceneViewOffsetAccess view = (PonderSceneViewOffsetAccess) scene;
        PonderSceneAccessor scaleAccessor = (PonderSceneAccessor) scene;
        float originalScale = scene.getScaleFactor();
        boolean originalScaleOverride = view.ponderer$isScaleOverrideActive();
        // Capture the current shader lights so they can be restored after scene rendering.
        graphics.method_51452();
        // The saved directions are copies, so later changes to the returned array cannot alter
        // what `finally` restores.
        Vector3f[] capturedLights = RenderSystemShaderLightsAccessor.ponderer$getShaderLightDirections();
        Vector3f capturedLight0 = new Vector3f(capturedLights[0]);
        Vector3f capturedLight1 = new Vector3f(capturedLights[1]);
        // Saved so `finally` puts `field_1719` back, whatever scene rendering leaves in it.
        class_1297 originalCamera = minecraft.field_1719;

        class_4587 pose = graphics.method_51448();
        graphics.method_44379(this.x, this.y, this.x + this.width, this.y + this.height);
        // Tracks whether `finally` still has to disable the scissor; it becomes false once the
        // scissor is removed before the overlay.
        boolean scissorActive = true;
        pose.method_22903();
        try {
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setupLevelDiffuseLighting(LIGHT_0, LIGHT_1, new Matrix4f());
            // Must come before the translation below, because it replaces the rotations, scale and
            // screen params that `transform.apply` reads.
            this.applyPreviewTransform(scene, partialTicks);

            pose.method_46416(this.x, this.y, 0);
            pose.method_22903();
            try {
                pose.method_46416(0, 0, 4800);
                transform.apply(pose, partialTicks);
                transform.updateSceneRVE(partialTicks);
                DefaultSuperRenderTypeBuffer buffer = DefaultSuperRenderTypeBuffer.getInstance();
                ProjectorRenderContext.runWithFrameTime(scene.getCurrentTime(), partialTicks,
                        () -> scene.renderScene(buffer, graphics, partialTicks));
                // The scene's buffered geometry is flushed before the highlight is drawn in the
                // same pose.
                buffer.draw();
                this.renderPointPick(graphics, partialTicks);
                if (this.pointPick != null) {
                    this.renderEditingCoordinates(graphics, scene);
                }
            } finally {
                pose.method_22909();
            }

            // The clip is removed because the enlarged overlay layout can reach past the preview's
            // edges.
            graphics.method_51452();
            graphics.method_44380();
            scissorActive = false;
            RenderSystem.disableDepthTest();
            pose.method_46416(0, 0, 6500);
            if (this.textVisible) {
                // For a 400 by 240 preview, the overlay is laid out at 720 by 300 and appears at
                // 576 by 240. It is shifted by (400 - 576) / 2 = -88 horizontally and 0
                // vertically. The scale factor is divided by 0.8 and the pan by 0.8, offsetting
                // the pose scale.
                int overlayWidth = Math.max(MIN_OVERLAY_LAYOUT_WIDTH,
                        class_3532.method_15386(this.width / OVERLAY_SCALE));
                int overlayHeight = class_3532.method_15386(this.height / OVERLAY_SCALE);
                this.ponder.field_22789 = overlayWidth;
                this.ponder.field_22790 = overlayHeight;
                pose.method_46416((this.width - overlayWidth * OVERLAY_SCALE) / 2F,
                        (this.height - overlayHeight * OVERLAY_SCALE) / 2F, 0F);
                pose.method_22905(OVERLAY_SCALE, OVERLAY_SCALE, 1F);
                // `getScaleFactor` here returns the fitted value set by `applyPreviewTransform`.
                scaleAccessor.ponderer$setScaleFactor(scene.getScaleFactor() / OVERLAY_SCALE);
                transform.updateScreenParams(overlayWidth + (int) Math.round(this.panX * 2 / OVERLAY_SCALE),
                        overlayHeight + (int) Math.round(this.panY * 2 / OVERLAY_SCALE), 0);
                ProjectorRenderContext.runWithFrameTime(scene.getCurrentTime(), partialTicks,
                        () -> scene.renderOverlay(this.ponder, graphics, partialTicks));
            }
        } finally {
            // Restores the values saved at the start. The screen params go back to the plain
            // preview size, dropping the pan offset that was applied for drawing.
            this.ponder.field_22789 = this.width;
            this.ponder.field_22790 = this.height;
            transform.xRotation = originalPitch;
            transform.yRotation = originalYaw;
            scaleAccessor.ponderer$setScaleFactor(originalScale);
            view.ponderer$setScaleOverrideActive(originalScaleOverride);
            transform.updateScreenParams(this.width, this.height, 0);
            minecraft.field_1719 = originalCamera;
            pose.method_22909();
            if (scissorActive) {
                graphics.method_44380();
            }
            // Restore the lights captured before scene rendering for the rest of the GUI frame.
            RenderSystem.setShaderLights(capturedLight0, capturedLight1);
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
        }
    }

    /**
     * Priority order: preview button; then, with a scene, a button-2 pick over the model; then the
     * reset button, the progress bar, and finally starting a rotate or pan drag.
     */
    boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (this.previewButton != null && this.previewButton.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (this.ponder == null) {
            return false;
        }
        // The click is consumed even when nothing is hit, so a miss keeps the pick armed. The
        // callback is fetched before `cancelPointPick` clears it and called after, so the callback
        // can start a new pick without it being cancelled.
        if (this.pointPick != null && this.containsModel(mouseX, mouseY)
                && !this.isOverControls(mouseX, mouseY) && button == 2) {
            PointPickResult result = this.findPoint(mouseX, mouseY);
            if (result != null) {
                Consumer<class_243> callback = this.pointPick.onPicked();
                this.cancelPointPick();
                callback.accept(result.point());
            }
            return true;
        }
        if (this.resetButton.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Scrubbing stops step playback and drops any queued seek. It also freezes the partial
        // tick at 0 with no interpolation while the bar drives the time.
        if (this.progressBar.method_25402(mouseX, mouseY, button)) {
            this.playingStep = false;
            this.pendingListTick = -1;
            this.scrubbing = true;
            this.listSeekStart = -1L;
            this.frozenPartialTick = 0.0F;
            this.progressBar.method_25365(true);
            return true;
        }
        // Buttons 0 and 1 over the model start rotate and pan drags; other buttons fall through
        // unconsumed.
        if (this.containsModel(mouseX, mouseY) && !this.isOverControls(mouseX, mouseY)
                && (button == 0 || button == 1)) {
            this.dragButton = button;
            return true;
        }
        return false;
    }

    /**
     * Drags are used only for the button that started them, or for button 0 while scrubbing. Pan
     * adds raw pixel deltas, which `applyPreviewTransform` doubles into the screen params.
     */
    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.scrubbing && button == 0) {
            return this.progressBar.method_25403(mouseX, mouseY, button, dragX, dragY);
        }
        if (this.dragButton != button) {
            return false;
        }
        if (button == 0) {
            // The offset is combined with the playback pitch and bounded to -89..89, then the
            // playback pitch is subtracted again so only the viewer offset is stored. Example:
            // base 30, offset 50, drag -20 gives 100, bounded to 89, stored as 59.
            float basePitch = this.ponder.getActiveScene().getTransform().xRotation.getValue(this.frozenPartialTick);
            this.pitch = class_3532.method_15363(basePitch + this.pitch - (float) dragY, -89.0F, 89.0F)
                    - basePitch;
            this.yaw = class_3532.method_15393(this.yaw + (float) dragX);
        } else {
            this.panX += dragX;
            this.panY += dragY;
        }
        return true;
    }

    boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Computed before the state below is cleared, so the release that ends a drag or scrub is
        // reported as consumed.
        boolean consumed = this.dragButton == button || this.scrubbing && button == 0;
        if (this.dragButton == button) {
            this.dragButton = -1;
        }
        if (this.scrubbing && button == 0) {
            this.progressBar.method_25406(mouseX, mouseY, button);
            this.progressBar.method_25365(false);
            this.scrubbing = false;
        }
        return consumed;
    }

    boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (this.ponder == null || !this.containsModel(mouseX, mouseY)) {
            return false;
        }
        // Each notch multiplies the zoom by 1.1 and each reverse notch divides it, with bounds 0.1
        // and 8. Two notches from 1.21 give 1.4641.
        this.zoom = class_3532.method_15363((float) (this.zoom * Math.pow(1.1D, scrollY)), 0.1F, 8.0F);
        return true;
    }

    /**
     * The right and bottom edges are excluded, so the progress bar area below the preview never
     * counts as the model.
     */
    private boolean containsModel(double mouseX, double mouseY) {
        return mouseX >= this.x && mouseX < this.x + this.width
                && mouseY >= this.y && mouseY < this.y + this.height;
    }

    private boolean isOverControls(double mouseX, double mouseY) {
        return this.resetButton.method_25405(mouseX, mouseY)
                || this.previewButton != null && this.previewButton.method_25405(mouseX, mouseY);
    }

    /**
     * The caller must save and restore the transform's rotations, scale, override flag and screen
     * params, as `renderScene` and `findPoint` do. The fit scales the largest bounds extent to 68%
     * of the shorter preview side. Example: a 400 by 240 preview and a largest extent of 5 give
     * 240 * 0.68 / 5 = 32.64, then 32.64 * 1.21 * scale / 30. A pan of 10 widens the screen params
     * by 20.
     */
    private void applyPreviewTransform(PonderScene scene, float partialTicks) {
        PonderScene.SceneTransform transform = scene.getTransform();
        PonderSceneViewOffsetAccess view = (PonderSceneViewOffsetAccess) scene;
        float effectiveScale = view.ponderer$isScaleOverrideActive()
                ? view.ponderer$getScaleOverride().getValue(partialTicks)
                : scene.getScaleFactor();
        class_3341 bounds = scene.getBounds();
        double fit = Math.min(this.width, this.height) * 0.68D
                / Math.max(1, Math.max(bounds.method_35414(), Math.max(bounds.method_14660(), bounds.method_14663())));

        // Apply the viewer's rotation offset on top of the current playback rotation.
        transform.xRotation = this.renderPitch.startWithValue(class_3532.method_15363(
                transform.xRotation.getValue(partialTicks) + this.pitch, -89.0F, 89.0F));
        transform.yRotation = this.renderYaw.startWithValue(transform.yRotation.getValue(partialTicks) + this.yaw);
        // Disable the scale override so the computed fit scale below is used.
        view.ponderer$setScaleOverrideActive(false);
        // Fit the scene bounds to the viewport, then apply the preview zoom on top.
        ((PonderSceneAccessor) scene).ponderer$setScaleFactor((float) fit * this.zoom * effectiveScale / 30.0F);
        // Shift the view center by the pan offset.
        transform.updateScreenParams(this.width + (int) Math.round(this.panX * 2),
                this.height + (int) Math.round(this.panY * 2), 0);
    }

    /**
     * Rebuilds the frame's view transform with the last rendered partial tick, inverts it, and
     * casts one ray per visible section through the cursor. Only hits on blocks within the world
     * bounds are kept, and the mode is applied to the winner. The transform is restored in
     * `finally`. The selection is cleared on every call, including when the cursor is outside the
     * model.
     */
    private @Nullable PointPickResult findPoint(double mouseX, double mouseY) {
        if (this.pointPick == null || this.ponder == null) {
            return null;
        }
        PonderScene scene = this.ponder.getActiveScene();
        scene.deselect();
        if (!this.containsModel(mouseX, mouseY) || this.isOverControls(mouseX, mouseY)) {
            return null;
        }

        PonderScene.SceneTransform transform = scene.getTransform();
        // Use the same partial tick as the last rendered frame.
        float partialTicks = this.renderedPartialTick;
        LerpedFloat originalPitch = transform.xRotation;
        LerpedFloat originalYaw = transform.yRotation;
        float originalScale = scene.getScaleFactor();
        PonderSceneViewOffsetAccess view = (PonderSceneViewOffsetAccess) scene;
        boolean originalScaleOverride = view.ponderer$isScaleOverrideActive();
        // Single-element arrays let the lambdas below store results that the enclosing method
        // returns.
        PointPickResult[] closest = new PointPickResult[1];
        try {
            this.applyPreviewTransform(scene, partialTicks);
            class_4587 pickPose = new class_4587();
            transform.apply(pickPose, partialTicks);
            Matrix4f inverse = new Matrix4f(pickPose.method_23760().method_23761()).invert();
            ProjectorRenderContext.runWithFrameTime(scene.getCurrentTime(), partialTicks, () -> {
                SectionHit[] closestHit = new SectionHit[1];
                class_3341 sceneBounds = scene.getWorld().getBounds();
                scene.forEach(WorldSectionElement.class, section -> {
                    if (!section.isVisible()) {
                        return;
                    }

                    Matrix4f matrix;
                    pickPose.method_22903();
                    try {
                        if (section instanceof WorldSectionElementImpl impl) {
                            impl.transformMS(pickPose, partialTicks);
                        }
                        matrix = new Matrix4f(pickPose.method_23760().method_23761());
                    } finally {
                        pickPose.method_22909();
                    }

                    // Cast a ray along the view axis through the cursor, spanning the projected
                    // depth of the scene bounds around their center.
                    Vector3f center = matrix.transformPosition(new Vector3f(
                            sceneBounds.method_35415() + sceneBounds.method_35414() * 0.5F,
                            sceneBounds.method_35416() + sceneBounds.method_14660() * 0.5F,
                            sceneBounds.method_35417() + sceneBounds.method_14663() * 0.5F));
                    // Half of the bounds box's projected z extent, plus 1 of margin. The ray
                    // starts at center z plus radius and ends at center z minus radius, so it
                    // spans the whole box in depth.
                    float radius = (Math.abs(matrix.m02()) * sceneBounds.method_35414()
                            + Math.abs(matrix.m12()) * sceneBounds.method_14660()
                            + Math.abs(matrix.m22()) * sceneBounds.method_14663()) * 0.5F + 1F;
                    // The pick pose has no translation to the preview origin, so cursor
                    // coordinates are made relative to the preview first.
                    class_243 from = unproject(inverse, mouseX - this.x, mouseY - this.y, center.z() + radius);
                    class_243 to = unproject(inverse, mouseX - this.x, mouseY - this.y, center.z() - radius);
                    Pair<class_243, class_3965> hit = section.rayTrace(scene.getWorld(), from, to);
                    if (hit == null || hit.getSecond().method_17783() != class_239.class_240.field_1332) {
                        return;
                    }
                    class_3965 block = hit.getSecond();
                    // Hits on blocks outside the world bounds are skipped, even when the section's
                    // ray trace reports them.
                    if (!sceneBounds.method_14662(block.method_17777())) {
                        return;
                    }
                    class_243 local = block.method_17784();
                    // The hit with the greatest projected depth wins.
                    float renderedDepth = matrix.transformPosition(new Vector3f(
                            (float) local.field_1352, (float) local.field_1351, (float) local.field_1350)).z;
                    if (closestHit[0] == null || renderedDepth > closestHit[0].depth()) {
                        closestHit[0] = new SectionHit(section, block, renderedDepth);
                    }
                });
                if (closestHit[0] == null) {
                    return;
                }

                SectionHit hit = closestHit[0];
                class_2338 blockPos = hit.hit().method_17777();
                class_2350 face = hit.hit().method_17780();
                // `FACE_CENTER` adds half of the face's `method_10163` vector to `method_24953` of
                // the block. `ADJACENT_BLOCK` uses `method_10093` of the block with the face.
                // `BLOCK` uses the block position unchanged.
                class_243 point = switch (this.pointPick.mode()) {
                    case FACE_CENTER -> class_243.method_24953(blockPos)
                            .method_1019(class_243.method_24954(face.method_10163()).method_1021(0.5D));
                    case ADJACENT_BLOCK -> class_243.method_24954(blockPos.method_10093(face));
                    case BLOCK -> class_243.method_24954(blockPos);
                };
                closest[0] = new PointPickResult(point, face, hit.section());
            });
        } finally {
            transform.xRotation = originalPitch;
            transform.yRotation = originalYaw;
            ((PonderSceneAccessor) scene).ponderer$setScaleFactor(originalScale);
            view.ponderer$setScaleOverrideActive(originalScaleOverride);
            transform.updateScreenParams(this.width, this.height, 0);
        }
        return closest[0];
    }

    /**
     * Maps a preview-relative screen point at the given depth back into scene coordinates through
     * the inverted view matrix.
     */
    private static class_243 unproject(Matrix4f inverse, double screenX, double screenY, float targetDepth) {
        Vector3f point = inverse.transformPosition(new Vector3f((float) screenX, (float) screenY, targetDepth));
        return new class_243(point.x(), point.y(), point.z());
    }

    /**
     * Runs inside `renderScene`'s scene pose and applies the hit section's own transform. A face
     * cross is moved 1/256 along the face normal and rotated onto the face, so it sits just off
     * the surface it marks. Other modes outline a 1 by 1 by 1 box at the point. The black border
     * is drawn with depth writes off, so the white line drawn after it is not hidden by the
     * border's depth.
     */
    private void renderPointPick(class_332 graphics, float partialTicks) {
        if (this.pointPick == null || this.hoveredPoint == null) {
            return;
        }

        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        try {
            if (this.hoveredPoint.section() instanceof WorldSectionElementImpl section) {
                section.transformMS(pose, partialTicks);
            }
            RenderSystem.enableDepthTest();
            class_243 point = this.hoveredPoint.point();
            if (this.pointPick.mode() == PointPickMode.FACE_CENTER) {
                class_243 normal = class_243.method_24954(this.hoveredPoint.face().method_10163());
                class_243 slightlyOutside = point.method_1019(normal.method_1021(1D / 256D));
                pose.method_22904(slightlyOutside.field_1352, slightlyOutside.field_1351, slightlyOutside.field_1350);
                pose.method_22907(this.hoveredPoint.face().method_23224());
                renderFaceCross(pose.method_23760().method_23761());
            } else {
                class_238 selectedBlock = new class_238(point, point.method_1031(1, 1, 1));
                this.pointPickOutline.setBounds(selectedBlock);
                this.pointPickBorderOutline.setBounds(selectedBlock);
                DefaultSuperRenderTypeBuffer buffer = DefaultSuperRenderTypeBuffer.getInstance();
                RenderSystem.depthMask(false);
                try {
                    this.pointPickBorderOutline.render(pose, buffer, class_243.field_1353, partialTicks);
                    buffer.draw();
                } finally {
                    RenderSystem.depthMask(true);
                }
                this.pointPickOutline.render(pose, buffer, class_243.field_1353, partialTicks);
                buffer.draw();
            }
        } finally {
            pose.method_22909();
        }
    }

    /** Draws a flat cross marker with a dark border on the local XZ plane. */
    private static void renderFaceCross(Matrix4f matrix) {
        // Culling is off so the quads show whatever their winding after the face rotation. Depth
        // writes are off so the marker never hides later geometry. The previous values are put
        // back in `finally`.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_757::method_34540);
        try {
            class_287 buffer = class_289.method_1348().method_1349();
            buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1576);
            // Sizes in block units: the arms reach 0.25 from the center with a 0.02 half-width,
            // and the border extends both by 0.02, so the marker spans 0.54 across.
            float arm = 0.25F;
            float stroke = 0.02F;
            float border = 0.02F;
            float outerArm = arm + border;
            float outerStroke = stroke + border;
            int black = 0xCC000000;
            int white = 0xFFFFFFFF;

            // Border caps at the arm ends.
            faceQuad(buffer, matrix, -outerStroke, -outerArm, outerStroke, -arm, black);
            faceQuad(buffer, matrix, -outerStroke, arm, outerStroke, outerArm, black);
            faceQuad(buffer, matrix, -outerArm, -outerStroke, -arm, outerStroke, black);
            faceQuad(buffer, matrix, arm, -outerStroke, outerArm, outerStroke, black);

            // Border along the sides of the vertical arms.
            faceQuad(buffer, matrix, -outerStroke, -arm, -stroke, -stroke, black);
            faceQuad(buffer, matrix, stroke, -arm, outerStroke, -stroke, black);
            faceQuad(buffer, matrix, -outerStroke, stroke, -stroke, arm, black);
            faceQuad(buffer, matrix, stroke, stroke, outerStroke, arm, black);

            // Border along the sides of the horizontal arms.
            faceQuad(buffer, matrix, -arm, -outerStroke, -outerStroke, -stroke, black);
            faceQuad(buffer, matrix, outerStroke, -outerStroke, arm, -stroke, black);
            faceQuad(buffer, matrix, -arm, stroke, -outerStroke, outerStroke, black);
            faceQuad(buffer, matrix, outerStroke, stroke, arm, outerStroke, black);

            // White core.
            faceQuad(buffer, matrix, -arm, -stroke, arm, stroke, white);
            faceQuad(buffer, matrix, -stroke, -arm, stroke, -stroke, white);
            faceQuad(buffer, matrix, -stroke, stroke, stroke, arm, white);
            class_289.method_1348().method_1350();
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Emits one quad as four corners at y 0, in order around the rectangle, each transformed by
     * the matrix and given the color.
     */
    private static void faceQuad(class_287 buffer, Matrix4f matrix, float minX, float minZ,
                                 float maxX, float maxZ, int color) {
        buffer.method_22918(matrix, minX, 0, minZ).method_39415(color).method_1344();
        buffer.method_22918(matrix, maxX, 0, minZ).method_39415(color).method_1344();
        buffer.method_22918(matrix, maxX, 0, maxZ).method_39415(color).method_1344();
        buffer.method_22918(matrix, minX, 0, maxZ).method_39415(color).method_1344();
    }

    /** Draws the x and z axis labels along the scene bounds. */
    private void renderEditingCoordinates(class_332 graphics, PonderScene scene) {
        // The -1/16 scale makes 16 text units one block and mirrors the labels. Each loop step
        // moves 16 units, one block, before drawing. For an extent of 5, the labels read 0 to 4,
        // then the axis letter at index 5.
        class_4587 pose = graphics.method_51448();
        class_327 font = class_310.method_1551().field_1772;
        class_3341 bounds = scene.getBounds();
        pose.method_22903();
        try {
            pose.method_22905(-0.0625F, -0.0625F, 0.0625F);
            pose.method_46416(1, -8, -0.015625F);

            pose.method_22903();
            pose.method_46416(4F, -3F, 0F);
            for (int index = 0; index <= bounds.method_35414(); index++) {
                pose.method_46416(-16F, 0F, 0F);
                graphics.method_51433(font, index == bounds.method_35414() ? "x" : Integer.toString(index), 0, 0, 0xFFFFFFFF, false);
            }
            pose.method_22909();

            // Undoes the x mirror and turns the pose by -90 degrees about `field_40716`, so the
            // second row of labels runs along the other axis.
            pose.method_22905(-1F, 1F, 1F);
            pose.method_46416(0F, -3F, -4F);
            pose.method_22907(class_7833.field_40716.rotationDegrees(-90F));
            pose.method_46416(-8F, -2F, 0.03125F);
            for (int index = 0; index <= bounds.method_14663(); index++) {
                pose.method_46416(16F, 0F, 0F);
                graphics.method_51433(font, index == bounds.method_14663() ? "z" : Integer.toString(index), 0, 0, 0xFFFFFFFF, false);
            }
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Whole numbers print without a decimal part: 3.0 gives "3" and -0.0 gives "0", while 1.5
     * stays "1.5".
     */
    private static String formatCoordinate(double value) {
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : Double.toString(value);
    }

    /**
     * T toggles the overlay text once per press; auto-repeats while the key is held are consumed
     * without toggling. The key is ignored when no scene is loaded.
     */
    boolean keyPressed(int keyCode) {
        if (keyCode != GLFW.GLFW_KEY_T || this.ponder == null) {
            return false;
        }
        if (!this.textKeyHeld) {
            this.textVisible = !this.textVisible;
        }
        this.textKeyHeld = true;
        return true;
    }

    boolean keyReleased(int keyCode) {
        if (keyCode != GLFW.GLFW_KEY_T || !this.textKeyHeld) {
            return false;
        }
        this.textKeyHeld = false;
        return true;
    }

    /**
     * Safe to call repeatedly. The pick is cancelled first, so the scene selection is cleared
     * while the scene still exists. The scene is then released to `PonderRenderCache`. The view
     * fields and text visibility are kept.
     */
    @Override
    public void close() {
        this.cancelPointPick();
        if (this.ponder != null) {
            PonderRenderCache.releaseDiscardedScene(this.ponder.getActiveScene());
        }
        this.ponder = null;
        this.progressBar = null;
        this.stepTicks = List.of();
        this.playingStep = false;
        this.pendingListTick = -1;
        this.listSeekStart = -1L;
        this.frozenPartialTick = 1.0F;
        this.scrubbing = false;
        this.dragButton = -1;
        this.textKeyHeld = false;
    }
}
