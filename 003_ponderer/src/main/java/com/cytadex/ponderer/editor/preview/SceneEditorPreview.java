/*
 * Embeds an interactive Ponder scene preview in an editor screen. load compiles a scene definition
 * into a PreviewPonderUI with a progress bar, tick advances playback, and render draws the 3D
 * model, overlay text, pick markers and control buttons inside the rectangle given to setBounds.
 * Each frame, the editor camera (pitch, yaw, zoom, pan) is written onto the scene's transform and
 * scale, and finally blocks put the scene's own values back. Mouse and key handlers send input to
 * the buttons, to the progress bar for scrubbing, to camera drags, or to an active point pick. A
 * point pick ray-traces the scene, or maps into the interface overlay, and hands a Vec3 to a
 * callback. Seeks requested from outside are held in pendingListTick and applied on the next
 * render.
 */
package com.cytadex.ponderer.editor.preview;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.editor.api.EditorResources;
import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.CompileRequest;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.PlaybackSession;
import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.mixin.PonderSceneAccessor;
import com.cytadex.ponderer.runtime.mixin.RenderSystemShaderLightsAccessor;
import com.cytadex.ponderer.runtime.render.PonderRenderCache;
import com.cytadex.ponderer.runtime.viewer.PonderFreePreview;
import com.cytadex.ponderer.runtime.viewer.PonderProgressBarAccess;
import com.cytadex.ponderer.runtime.viewer.UiAnchorCoords;
import com.cytadex.ponderer.runtime.viewer.UiAnchorViewport;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.support.ui.ScreenTooltipBoxWidget;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.gui.element.DelegatedStencilElement;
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
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Registered with EditorResources on construction and on every load, and released in close; close
 * also frees the compiled scene, so a preview must be closed when its screen goes away.
 */
public final class SceneEditorPreview implements AutoCloseable {
    /**
     * Chooses how findPoint turns a block hit into a Vec3. For a hit on the top face of block
     * (2,1,3): FACE_CENTER gives (2.5,2,3.5), BLOCK gives (2,1,3) and ADJACENT_BLOCK gives
     * (2,2,3).
     */
    public enum PointPickMode {
        /** Center of the clicked block face. */
        FACE_CENTER,
        /** Corner of the clicked block. */
        BLOCK,
        /** Corner of the block next to the clicked face. */
        ADJACENT_BLOCK
    }

    /**
     * Both light directions are normalized once and passed to setupLevelDiffuseLighting in
     * renderScene; the previous global shader lights are copied beforehand and restored
     * afterwards.
     */
    private static final Vector3f LIGHT_0 = new Vector3f(0.4f, -1.0f, 0.7f).normalize();
    private static final Vector3f LIGHT_1 = new Vector3f(-0.4f, -0.5f, 0.7f).normalize();
    /**
     * Pixels between the bottom edge of the viewport and the top of the progress bar.
     */
    private static final int PROGRESS_GAP = 4;
    /**
     * Extra height that occupiedArea reports below the viewport, so callers reserve room for the
     * gap plus the progress bar.
     */
    private static final int PROGRESS_FOOTPRINT = 26;
    /**
     * The overlay text and the progress bar are drawn at 80%: the overlay is laid out at width /
     * 0.8 and then scaled down by the pose.
     */
    private static final float OVERLAY_SCALE = 0.8f;
    /**
     * Restored by resetView; mouseScrolled keeps zoom within 0.1 to 8.
     */
    private static final float DEFAULT_ZOOM = 1.21f;
    /** Minimum logical overlay width before it is scaled by {@link #OVERLAY_SCALE}. */
    private static final int MIN_OVERLAY_LAYOUT_WIDTH = 720;

    /**
     * Null when nothing is loaded or compilation failed; each public entry point that touches the
     * scene checks it first.
     */
    @Nullable
    private PreviewPonderUI ponder;
    /**
     * Created together with ponder in load and cleared in close, so it is non-null exactly while
     * ponder is; render and mouseClicked depend on that.
     */
    @Nullable
    private PonderProgressBar progressBar;
    /**
     * Start tick of each step, indexed by step number and assumed ascending; it is empty while
     * unloaded, so the step methods do nothing.
     */
    private List<Integer> stepTicks = List.of();

    /**
     * Viewport rectangle in screen pixels; setBounds keeps width and height at least 1.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Editor camera offsets in degrees, added to the scene's own rotation rather than replacing
     * it.
     */
    private float pitch;
    private float yaw;
    private float zoom = DEFAULT_ZOOM;
    /**
     * Pan in screen pixels. It is doubled when passed to updateScreenParams, so a 10 px drag
     * widens the screen parameters by 20.
     */
    private double panX;
    private double panY;
    /**
     * GLFW button that started a camera drag inside the viewport, or -1 when no drag is active;
     * mouseDragged ignores every other button.
     */
    private int dragButton = -1;
    /**
     * Tick to seek to on the next render, or -1. togglePlayback also consumes it as the starting
     * point for playback.
     */
    private int pendingListTick = -1;
    private boolean playing;
    private boolean textVisible = true;
    /**
     * Set while T is down, so key-repeat press events do not toggle the text again.
     */
    private boolean textKeyHeld;
    @Nullable
    private PointPick pointPick;
    /**
     * Recomputed on every render by findPoint, then drawn by renderPointPick and shown in the
     * tooltip.
     */
    @Nullable
    private PointPickResult hoveredPoint;
    /**
     * Callback for picking a point in the 2D interface overlay. The start methods call
     * cancelPointPick first, so this and pointPick are never active together.
     */
    @Nullable
    private Consumer<Vec3> uiPointPick;
    /**
     * Reset to null at the start of each renderScene and set only when an interface overlay was
     * drawn, so findUiPoint returns null on frames without one.
     */
    @Nullable
    private UiPickViewport uiPickViewport;
    /**
     * Partial tick of the last rendered frame; findPoint reuses it so the hit test matches the
     * pose that was actually drawn.
     */
    private float renderedPartialTick = 1;
    /**
     * Millisecond timestamp of the last playback tick, or -1 when frozen; while frozen,
     * frozenPartialTick is used for interpolation instead.
     */
    private long playbackTickStart = -1;
    private float frozenPartialTick = 1;
    /**
     * True from a click on the progress bar until the left button is released; while true,
     * seekStep is ignored and left drags go to the bar.
     */
    private boolean scrubbing;
    // Rotation is applied as an offset on top of the scene's own rotation.
    private final LerpedFloat renderPitch = LerpedFloat.angular();
    /**
     * Both holders are reused each frame: startWithValue refills them and they are assigned onto
     * the scene transform temporarily in place of its own rotations.
     */
    private final LerpedFloat renderYaw = LerpedFloat.angular();

    /**
     * Always present. The playback and preview buttons exist only after enablePlaybackControl and
     * setStepPreviewAction are called.
     */
    private final ScreenTooltipBoxWidget resetButton;
    @Nullable
    private ScreenTooltipBoxWidget playbackButton;
    @Nullable
    private ScreenTooltipBoxWidget previewButton;

    /**
     * Unit-cube outlines moved onto the picked block each frame in renderPointPick.
     */
    private final AABBOutline pointPickOutline = new AABBOutline(new AABB(0, 0, 0, 1, 1, 1));

    // Wider black wireframe rendered behind the white one as a border.
    private final AABBOutline pointPickBorderOutline = new AABBOutline(new AABB(0, 0, 0, 1, 1, 1));

    /**
     * Outline setup: the border line is twice as wide as the white line, so a black edge shows
     * around it.
     */
    public SceneEditorPreview() {
        EditorResources.track(this);
        pointPickOutline.getParams().lineWidth(1f / 48f).colored(0xFFFFFF).disableLineNormals();
        pointPickBorderOutline.getParams().lineWidth(1f / 24f).colored(0x000000).disableLineNormals();
        resetButton = new ScreenTooltipBoxWidget(0, 0, 24, 24);
        resetButton.withPadding(4, 4).withCallback(this::resetView);
        resetButton.setMessage(Component.translatable("ponderer.ui.preview.reset"));
        resetButton.showingElement(PonderGuiTextures.ICON_PONDER_REPLAY.asStencil()
                .withElementRenderer((FadableScreenElement) BoxWidget.gradientFactory.apply(resetButton)));
    }

    /**
     * Replaces any earlier preview button. The new button sits at (0,0) until the next setBounds
     * positions it, so call setBounds afterwards.
     */
    public void setStepPreviewAction(Runnable action) {
        previewButton = new ScreenTooltipBoxWidget(0, 0, 24, 24);
        previewButton.withPadding(4, 4).withCallback(action);
        previewButton.setMessage(Component.translatable("ponderer.ui.step_editor.preview"));
        previewButton.showingElement(PonderGuiTextures.ICON_PONDER_RIGHT.asStencil()
                .withElementRenderer((FadableScreenElement) BoxWidget.gradientFactory.apply(previewButton)));
    }

    /**
     * Render the play/pause button beside reset: right arrow while paused, pause glyph while playing;
     * playback restarts from the beginning once the scene has finished.
     */
    public void enablePlaybackControl() {
        // As with the preview button, its position is only set by the next setBounds.
        playbackButton = new ScreenTooltipBoxWidget(0, 0, 24, 24);
        playbackButton.withPadding(4, 4).withCallback(this::togglePlayback);
        playbackButton.showingElement(new DelegatedStencilElement()
                .withStencilRenderer((graphics, width, height, alpha) -> {
                    // Pause glyph: two white bars 3 px wide and 10 px tall, either side of the
                    // centre.
                    if (playing) {
                        int centerX = width / 2;
                        int centerY = height / 2;
                        graphics.fill(centerX - 5, centerY - 5, centerX - 2, centerY + 5, 0xFFFFFFFF);
                        graphics.fill(centerX + 2, centerY - 5, centerX + 5, centerY + 5, 0xFFFFFFFF);
                    } else {
                        // Centres the 16 px play icon inside the button.
                        PonderGuiTextures.ICON_PONDER_RIGHT.render(graphics, (width - 16) / 2, (height - 16) / 2);
                    }
                })
                .withElementRenderer((FadableScreenElement) BoxWidget.gradientFactory.apply(playbackButton))
                .withBounds(16, 16));
    }

    /**
     * Pausing freezes the interpolation fraction where it is, so the model does not jump. For
     * example, 30 ms after the last tick it freezes at 30 / 50 = 0.6.
     */
    private void togglePlayback() {
        if (ponder == null) return;
        if (playing) {
            playing = false;
            if (playbackTickStart >= 0) {
                frozenPartialTick = Mth.clamp((Util.getMillis() - playbackTickStart) / 50f, 0, 1);
                playbackTickStart = -1;
            }
            return;
        }
        // Starting playback ends any pick, scrub or drag. The start tick is the pending seek if
        // there is one, otherwise 0 when the scene has finished, otherwise the current tick.
        cancelPointPick();
        scrubbing = false;
        dragButton = -1;
        PonderScene scene = ponder.getActiveScene();
        int target = pendingListTick >= 0 ? pendingListTick : scene.isFinished() ? 0 : scene.getCurrentTime();
        ponder.seekToTime(target);
        pendingListTick = -1;
        playing = true;
    }

    /**
     * Snapshot for restoreView. restoreView only writes fields, and the values take effect on the
     * next render.
     */
    public ViewState viewState() {
        return new ViewState(pitch, yaw, zoom, panX, panY, textVisible);
    }

    public void restoreView(ViewState state) {
        pitch = state.pitch();
        yaw = state.yaw();
        zoom = state.zoom();
        panX = state.panX();
        panY = state.panY();
        textVisible = state.textVisible();
    }

    /**
     * Leaves textVisible unchanged; only the camera is reset.
     */
    private void resetView() {
        yaw = 0;
        pitch = 0;
        zoom = DEFAULT_ZOOM;
        panX = panY = 0;
        dragButton = -1;
    }

    /**
     * Vertically centred in the left two fifths of the screen. A 1000x500 screen gives a 400x300
     * preview at y = 100.
     */
    public void layoutOnLeft(int screenWidth, int screenHeight) {
        int previewHeight = Math.max(1, screenHeight * 3 / 5);
        setBounds(0, (screenHeight - previewHeight) / 2, screenWidth * 2 / 5, previewHeight);
    }

    /**
     * Includes the progress bar strip below the viewport.
     */
    public Rect2i occupiedArea() {
        return new Rect2i(x, y, width, height + PROGRESS_FOOTPRINT);
    }

    /**
     * Returns false and leaves the preview empty when compilation yields null or throws. The
     * camera fields are not reset by close, so the view survives a reload.
     */
    public boolean load(DslScene definition, int segmentIndex) {
        // Keep a pending point pick alive across the reload.
        PointPick pendingPick = pointPick;
        Consumer<Vec3> pendingUiPick = uiPointPick;
        // close() releases the resource registration, so it is registered again straight after.
        close();
        EditorResources.track(this);
        try {
            CompilationResult compiled = RuntimeAccess.engineFor(definition)
                    .compile(new CompileRequest(SceneSnapshot.of(definition), segmentIndex));
            if (compiled == null) return false;
            // Sized to the current bounds; renderScene changes the size only temporarily while
            // drawing the overlay.
            ponder = new PreviewPonderUI(compiled.scene(), compiled.playback());
            ponder.width = width;
            ponder.height = height;
            // A final local for the anonymous progress bar, because ponder is a mutable field.
            PreviewPonderUI progressOwner = ponder;
            progressBar = new PonderProgressBar(progressOwner, 0, 0, 1, 1) {
                @Override
                public void onClick(double mouseX, double mouseY) {
                    // Leave a frozen step preview before the base implementation handles the click.
                    if (progressOwner.playback.isPreviewingStep()) {
                        progressOwner.seekToTime(0);
                    }
                    super.onClick(mouseX, mouseY);
                }
            };
            // Immutable copy, so later changes to the compile result cannot affect step lookups.
            stepTicks = List.copyOf(compiled.stepTicks());
            // Stops playback and schedules a seek to the first step's tick for the next render.
            seekStep(0);
            // The bar was created at 1x1, so it must be laid out against the current bounds.
            layoutProgressBar();
            pointPick = pendingPick;
            uiPointPick = pendingUiPick;
            return true;
        } catch (RuntimeException e) {
            close();
            LogUtils.getLogger().warn("Unable to compile scene editor preview for {} segment {}", definition.id, segmentIndex, e);
            return false;
        }
    }

    /**
     * Buttons form a row along the top-right corner, 4 px apart, from right to left: reset,
     * playback, preview. At x = 0 and width 400: reset at 372, playback at 344, preview at 316.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        if (ponder != null) {
            ponder.width = this.width;
            ponder.height = this.height;
        }
        resetButton.setX(x + this.width - resetButton.getWidth() - 4);
        resetButton.setY(y + 4);
        if (playbackButton != null) {
            playbackButton.setX(resetButton.getX() - playbackButton.getWidth() - 4);
            playbackButton.setY(resetButton.getY());
        }
        if (previewButton != null) {
            previewButton.setX((playbackButton == null ? resetButton.getX() : playbackButton.getX())
                    - previewButton.getWidth() - 4);
            previewButton.setY(resetButton.getY());
        }
        layoutProgressBar();
    }

    /**
     * Bar width is 80% of the viewport minus 24 px, centred below it. Width 400 gives round(376 *
     * 0.8) = 301 px at x offset (400 - 301) / 2 = 49.
     */
    private void layoutProgressBar() {
        if (progressBar == null) return;
        int progressWidth = Math.max(1, Math.round((width - 24) * OVERLAY_SCALE));
        progressBar.setX(x + (width - progressWidth) / 2);
        progressBar.setY(y + height + PROGRESS_GAP);
        progressBar.setWidth(progressWidth);
    }

    /**
     * While playing, advances one scene tick per client tick and restamps playbackTickStart, so
     * render interpolates from 0 to 1 over the next 50 ms. Playback stops when a step preview
     * completes or the scene finishes. The interface host ticks whether or not playback is
     * running.
     */
    public void tick() {
        if (playing && ponder != null) {
            PonderScene activeScene = ponder.getActiveScene();
            // The scene ticks at partial time 0 for its current tick, inside the host's preview
            // advance.
            InterfaceHost.advancePreview(activeScene, () -> PlaybackExecutionContext.runWithFrameTime(
                    activeScene.getCurrentTime(), 0f, activeScene::tick));
            playbackTickStart = Util.getMillis();
            frozenPartialTick = 1;
            if (ponder.playback.isStepComplete() || activeScene.isFinished()) playing = false;
        }
        if (ponder != null && RuntimeFeatures.interfacesEnabled()) {
            InterfaceHost.tickPreview(ponder.getActiveScene());
        }
        if (progressBar != null) progressBar.tick();
        resetButton.tick();
        if (playbackButton != null) playbackButton.tick();
        if (previewButton != null) previewButton.tick();
    }

    /**
     * Seeks one tick before the step starts, then plays only that step. A step at tick 40 seeks to
     * 39; a step at tick 0 seeks to 0. Out-of-range indexes and a missing scene are ignored.
     */
    public void playStep(int index) {
        if (ponder == null || index < 0 || index >= stepTicks.size()) return;
        cancelPointPick();
        pendingListTick = -1;
        scrubbing = false;
        dragButton = -1;
        ponder.seekToTime(Math.max(0, stepTicks.get(index) - 1));
        ponder.playback.previewStep(index);
        playbackTickStart = -1;
        frozenPartialTick = 1;
        playing = true;
    }

    /**
     * Returns the last step whose start tick is at or before the current tick. With steps [0, 20,
     * 60] and tick 35 the answer is 1; with an empty list or no scene it is 0.
     */
    public int stepAtCursor() {
        int tick = ponder == null ? 0 : ponder.getActiveScene().getCurrentTime();
        int step = 0;
        for (int i = 0; i < stepTicks.size() && stepTicks.get(i) <= tick; i++) step = i;
        return step;
    }

    /**
     * Always pauses, even when the seek itself is skipped.
     */
    public void seekStep(int index) {
        playing = false;
        // The seek is deferred to the next render and ignored while the progress bar is being scrubbed.
        if (!scrubbing && index >= 0 && index < stepTicks.size()) pendingListTick = stepTicks.get(index);
    }

    public boolean isScrubbing() { return scrubbing; }

    /**
     * Returns false without a scene. Any earlier pick is dropped without calling its callback.
     */
    public boolean startPointPick(PointPickMode mode, Consumer<Vec3> onPicked) {
        if (ponder == null) return false;
        cancelPointPick();
        playing = false;
        pointPick = new PointPick(mode, onPicked);
        dragButton = -1;
        return true;
    }

    /**
     * Forces the text on, because the interface overlay that this pick maps into is only drawn
     * while text is visible.
     */
    public boolean startUiPointPick(Consumer<Vec3> onPicked) {
        if (ponder == null) return false;
        cancelPointPick();
        playing = false;
        textVisible = true;
        uiPointPick = onPicked;
        dragButton = -1;
        return true;
    }

    /**
     * Returns whether a pick was active. Deselecting clears any scene selection left over from
     * findPoint.
     */
    public boolean cancelPointPick() {
        if (pointPick == null && uiPointPick == null) return false;
        pointPick = null;
        uiPointPick = null;
        hoveredPoint = null;
        if (ponder != null) ponder.getActiveScene().deselect();
        return true;
    }

    /**
     * Without a scene, only the unavailable message and the buttons are drawn. Otherwise the order
     * matters: the pending seek first, then the hover hit test, then the scene, whose render
     * captures the interface viewport that the UI pick cross reads.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (ponder == null) {
            graphics.drawCenteredString(Minecraft.getInstance().font,
                    Component.translatable("ponderer.ui.scene_editor.preview_unavailable"),
                    x + width / 2, y + height / 2, 0xAAAAAA);
            renderButtons(graphics, mouseX, mouseY, partialTick);
            return;
        }
        if (pendingListTick >= 0) {
            ponder.seekToTime(pendingListTick);
            playbackTickStart = -1;
            frozenPartialTick = 1;
            pendingListTick = -1;
        }
        // Time since the last tick as a fraction of a 50 ms game tick: 20 ms gives 0.4, and
        // anything past 50 ms stays at 1.
        float scenePartialTick = playbackTickStart < 0
                ? frozenPartialTick : Mth.clamp((Util.getMillis() - playbackTickStart) / 50f, 0, 1);
        renderedPartialTick = scenePartialTick;
        hoveredPoint = findPoint(mouseX, mouseY);
        renderScene(graphics, mouseX, mouseY, scenePartialTick);
        renderUiPointPick(graphics, mouseX, mouseY);
        progressBar.render(graphics, mouseX, mouseY, partialTick);
        renderButtons(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The buttons are pushed forward in depth so they sit above the overlay, at 6500, and the pick
     * cross, at 7800. The playback button is disabled without a scene.
     */
    private void renderButtons(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.pose().pushPose();
        try {
            // Keep controls above overlay text and the pick reticle.
            graphics.pose().translate(0, 0, 7_700);
            resetButton.render(graphics, mouseX, mouseY, partialTick);
            if (playbackButton != null) {
                playbackButton.active = ponder != null;
                playbackButton.render(graphics, mouseX, mouseY, partialTick);
            }
            if (previewButton != null) previewButton.render(graphics, mouseX, mouseY, partialTick);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Priority: the preview button's tooltip, then the pick hint with the hovered coordinates,
     * then the controls tooltip over the reset button. A hovered point (2.5, 2.0, 3.5) is shown as
     * "[ 2.5, 2, 3.5 ]".
     */
    public void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (previewButton != null && previewButton.isMouseOver(mouseX, mouseY)) {
            renderControlTooltip(graphics, mouseX, mouseY, List.of(Component.translatable("ponderer.ui.step_editor.preview")));
            return;
        }
        boolean pointPickActive = ponder != null && (pointPick != null || uiPointPick != null)
                && containsModel(mouseX, mouseY) && !isOverControls(mouseX, mouseY);
        if (!pointPickActive) {
            if (ponder == null || !resetButton.isMouseOver(mouseX, mouseY)) return;
            renderControlTooltip(graphics, mouseX, mouseY, PonderFreePreview.controlsTooltip("ponderer.ui.preview.reset", textVisible));
            return;
        }
        // For a UI pick, the coordinates come from findUiPoint; otherwise from the block hit
        // computed during render.
        ArrayList<Component> tooltip = new ArrayList<>();
        tooltip.add(Component.translatable("ponderer.ui.pick.preview.hint"));
        Vec3 point = uiPointPick != null ? findUiPoint(mouseX, mouseY) : hoveredPoint == null ? null : hoveredPoint.point();
        if (point != null) {
            tooltip.add(Component.literal(String.format(Locale.ROOT, "[ %s, %s, %s ]",
                    formatCoordinate(point.x), formatCoordinate(point.y), formatCoordinate(point.z))));
        }
        // Disable depth testing so scene geometry cannot occlude the tooltip, and draw it above editor text.
        graphics.flush();
        graphics.pose().pushPose();
        try {
            RenderSystem.disableDepthTest();
            graphics.pose().translate(0, 0, 8_000);
            graphics.renderComponentTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
            graphics.flush();
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Same layering as the pick tooltip: flush, depth test off, z 8000, flush again.
     */
    private void renderControlTooltip(GuiGraphics graphics, int mouseX, int mouseY, List<Component> tooltip) {
        graphics.flush();
        graphics.pose().pushPose();
        try {
            RenderSystem.disableDepthTest();
            graphics.pose().translate(0, 0, 8_000);
            graphics.renderComponentTooltip(Minecraft.getInstance().font, tooltip, mouseX, mouseY);
            graphics.flush();
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Draws the world and then the overlay under a scissor. Lights, camera entity, scene rotation,
     * scale, scale-override flag, screen params and overlay size are all changed temporarily and
     * restored in the finally block. Requires ponder to be non-null.
     */
    private void renderScene(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared first, so a stale viewport from an earlier frame is never used.
        uiPickViewport = null;
        Minecraft mc = Minecraft.getInstance();
        PonderScene scene = ponder.getActiveScene();
        PonderScene.SceneTransform transform = scene.getTransform();
        LerpedFloat xRotation = transform.xRotation;
        LerpedFloat yRotation = transform.yRotation;
        PonderSceneViewOffsetAccess viewOffset = (PonderSceneViewOffsetAccess) scene;
        PreviewScale previewScale = new PreviewScale(scene);
        boolean scaleOverrideActive = viewOffset.ponderer$isScaleOverrideActive();

        // Pending GUI geometry is flushed before the GL state changes. The current lights are
        // copied because the array holds live vectors that setupLevelDiffuseLighting overwrites.
        graphics.flush();
        Vector3f[] previousLights = RenderSystemShaderLightsAccessor.ponderer$getShaderLightDirections();
        Vector3f previousLight0 = new Vector3f(previousLights[0]);
        Vector3f previousLight1 = new Vector3f(previousLights[1]);
        Entity previousCamera = mc.cameraEntity;
        PoseStack pose = graphics.pose();
        // The scissor keeps the 3D model inside the viewport.
        graphics.enableScissor(x, y, x + width, y + height);
        // Tracks whether the scissor is still enabled, so the finally block disables it exactly
        // once.
        boolean modelVisible = true;
        pose.pushPose();
        try {
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setupLevelDiffuseLighting(LIGHT_0, LIGHT_1);
            // Puts the editor rotation, zoom and pan onto the scene before anything is drawn.
            applyPreviewTransform(scene, partialTick, previewScale);
            pose.translate(x, y, 0);
            pose.pushPose();
            try {
                // The world is drawn at depth 4800, behind the overlay at 6500 and the controls at
                // 7700.
                pose.translate(0, 0, 4_800);
                transform.apply(pose, partialTick);
                // Update the scene's render view entity for this frame.
                transform.updateSceneRVE(partialTick);
                DefaultSuperRenderTypeBuffer buffers = DefaultSuperRenderTypeBuffer.getInstance();
                PlaybackExecutionContext.runWithFrameTime(scene.getCurrentTime(), partialTick, () ->
                        scene.renderScene(buffers, graphics, partialTick));
                // Flushes the world geometry so the pick markers and coordinate labels draw over
                // finished scene depth.
                buffers.draw();
                renderPointPick(graphics, partialTick);
                if (pointPick != null) renderEditingCoordinates(graphics, scene);
            } finally {
                pose.popPose();
            }
            // The world is done; from here on only the overlay is drawn.
            graphics.flush();
            boolean interfaceVisible = RuntimeFeatures.interfacesEnabled()
                    && InterfaceHost.sessionOf(scene) != null;
            // The overlay stays clipped to the viewport only when an interface is rendered.
            if (!interfaceVisible) {
                // Without an interface the overlay text may spill outside the viewport, so the
                // scissor ends here and finally does not disable it again.
                graphics.disableScissor();
                modelVisible = false;
            }
            RenderSystem.disableDepthTest();
            pose.translate(0, 0, 6_500);
            if (textVisible) {
                // Overlay layout. A 400x300 viewport gives a logical size of max(720, 500) x 375;
                // the origin shifts by (400 - 576) / 2 = -88 and (300 - 300) / 2 = 0, so the
                // overlay extends past the sides of the viewport.
                int unscaledWidth = Math.max(MIN_OVERLAY_LAYOUT_WIDTH, Mth.ceil(width / OVERLAY_SCALE));
                int unscaledHeight = Mth.ceil(height / OVERLAY_SCALE);
                ponder.width = unscaledWidth;
                ponder.height = unscaledHeight;
                double scaleOriginX = (width - unscaledWidth * OVERLAY_SCALE) / 2;
                double scaleOriginY = (height - unscaledHeight * OVERLAY_SCALE) / 2;
                pose.translate(scaleOriginX, scaleOriginY, 0);
                pose.scale(OVERLAY_SCALE, OVERLAY_SCALE, 1);
                // Divides the scene scale by 0.8, so after the 0.8 pose scale the product matches
                // the scale the model was drawn with.
                previewScale.set(scene.getScaleFactor() / OVERLAY_SCALE);
                // Pan is divided by the overlay scale so it keeps its widget-space magnitude.
                transform.updateScreenParams(unscaledWidth + (int) Math.round(panX * 2 / OVERLAY_SCALE),
                        unscaledHeight + (int) Math.round(panY * 2 / OVERLAY_SCALE), 0);
                Runnable renderOverlay = () -> PlaybackExecutionContext.runWithFrameTime(scene.getCurrentTime(),
                        partialTick, () -> scene.renderOverlay(ponder, graphics, partialTick));
                if (interfaceVisible) {
                    // The part of the overlay that lies inside the viewport, in overlay units.
                    // With the example above that is x = 110, y = 0, size 500x375.
                    Rect2i contentBounds = new Rect2i(
                            (int) Math.ceil(-scaleOriginX / OVERLAY_SCALE),
                            (int) Math.ceil(-scaleOriginY / OVERLAY_SCALE),
                            (int) (width / OVERLAY_SCALE), (int) (height / OVERLAY_SCALE));
                    // The mouse is converted into overlay space the same way the pose was
                    // transformed: subtract the viewport and overlay origins, then divide by 0.8.
                    InterfaceHost.renderPreview(ponder, contentBounds,
                            (int) ((mouseX - this.x - scaleOriginX) / OVERLAY_SCALE),
                            (int) ((mouseY - this.y - scaleOriginY) / OVERLAY_SCALE), partialTick, () -> {
                                renderOverlay.run();
                                // Capture the interface viewport for UI point picking.
                                uiPickViewport = new UiPickViewport(UiAnchorViewport.resolve(mc),
                                        this.x + scaleOriginX, this.y + scaleOriginY);
                            });
                } else {
                    renderOverlay.run();
                }
            }
        } finally {
            // Restores everything that was changed for this frame, even if drawing threw.
            ponder.width = width;
            ponder.height = height;
            transform.xRotation = xRotation;
            transform.yRotation = yRotation;
            previewScale.close();
            viewOffset.ponderer$setScaleOverrideActive(scaleOverrideActive);
            transform.updateScreenParams(width, height, 0);
            mc.cameraEntity = previousCamera;
            pose.popPose();
            // Only when the overlay branch did not already disable it.
            if (modelVisible) graphics.disableScissor();
            RenderSystem.setShaderLights(previousLight0, previousLight1);
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
        }
    }

    /**
     * Order of handling: the preview button, which works even without a scene; playback; UI pick;
     * block pick; reset; progress bar; then starting a camera drag. Picks use button 2, the GLFW
     * middle button.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (previewButton != null && previewButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (ponder == null) return false;
        if (playbackButton != null && playbackButton.mouseClicked(mouseX, mouseY, button)) return true;
        if (uiPointPick != null && containsModel(mouseX, mouseY) && !isOverControls(mouseX, mouseY) && button == 2) {
            Vec3 picked = findUiPoint(mouseX, mouseY);
            // With no point under the cursor, the click is still consumed and the pick stays
            // active.
            if (picked != null) {
                // The callback is read before cancelPointPick clears the fields; calling it last
                // lets it start a new pick.
                Consumer<Vec3> callback = uiPointPick;
                cancelPointPick();
                callback.accept(picked);
            }
            return true;
        }
        if (pointPick != null && containsModel(mouseX, mouseY) && !isOverControls(mouseX, mouseY) && button == 2) {
            PointPickResult picked = findPoint(mouseX, mouseY);
            if (picked != null) {
                Consumer<Vec3> callback = pointPick.onPicked();
                cancelPointPick();
                callback.accept(picked.point());
            }
            return true;
        }
        if (resetButton.mouseClicked(mouseX, mouseY, button)) return true;
        // Clicking the bar cancels playback and any pending seek, and freezes interpolation at 1.
        if (progressBar.mouseClicked(mouseX, mouseY, button)) {
            // Clicking the progress bar starts scrubbing.
            playing = false;
            pendingListTick = -1;
            scrubbing = true;
            playbackTickStart = -1;
            frozenPartialTick = 1;
            // Focus the bar so it receives the following drag events.
            progressBar.setFocused(true);
            return true;
        } else if (containsModel(mouseX, mouseY) && !isOverControls(mouseX, mouseY)
                && (button == GLFW.GLFW_MOUSE_BUTTON_LEFT || button == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            // Left rotates the camera and right pans it.
            dragButton = button;
            return true;
        }
        return false;
    }

    /**
     * While scrubbing, left drags go to the progress bar. Otherwise only the button that started
     * the drag moves the camera.
     */
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (scrubbing && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return progressBar.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
        }
        if (dragButton != button) return false;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Pitch is kept so that scene pitch plus offset stays within ±89. With a scene pitch
            // of 30, an offset of 50 and a drag of deltaY = -20, the target 100 clamps to 89,
            // leaving an offset of 59. Yaw wraps into -180 to 180.
            float currentPitch = ponder.getActiveScene().getTransform().xRotation.getValue(frozenPartialTick);
            float targetPitch = Mth.clamp(currentPitch + pitch - (float) deltaY, -89, 89);
            pitch = targetPitch - currentPitch;
            yaw = Mth.wrapDegrees(yaw + (float) deltaX);
        } else {
            panX += deltaX;
            panY += deltaY;
        }
        return true;
    }

    /**
     * Consumed only when the release ends a camera drag or a scrub.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean consumed = dragButton == button || (scrubbing && button == GLFW.GLFW_MOUSE_BUTTON_LEFT);
        if (dragButton == button) dragButton = -1;
        if (scrubbing && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            progressBar.mouseReleased(mouseX, mouseY, button);
            progressBar.setFocused(false);
            scrubbing = false;
        }
        return consumed;
    }

    /**
     * Each scroll notch multiplies the zoom by 1.1: 1.21 with delta 1 becomes 1.331. The result
     * stays within 0.1 to 8.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (ponder == null || !containsModel(mouseX, mouseY)) return false;
        zoom = Mth.clamp((float) (zoom * Math.pow(1.1, delta)), 0.1f, 8);
        return true;
    }

    /**
     * Half-open test on the viewport, excluding the progress bar strip.
     */
    private boolean containsModel(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Maps the cursor into the captured interface rectangle as fractions, 0 at its left or top
     * edge and 1 at its right or bottom edge. The fractions are passed to UiAnchorCoords, and z is
     * always 0.
     */
    @Nullable
    private Vec3 findUiPoint(double mouseX, double mouseY) {
        if (uiPickViewport == null || !containsModel(mouseX, mouseY) || isOverControls(mouseX, mouseY)) return null;
        UiAnchorViewport.Rect rect = uiPickViewport.rect();
        double localX = ((mouseX - uiPickViewport.originX()) / OVERLAY_SCALE - rect.left()) / rect.width();
        double localY = ((mouseY - uiPickViewport.originY()) / OVERLAY_SCALE - rect.top()) / rect.height();
        return new Vec3(UiAnchorCoords.normalizeX(localX, 1), UiAnchorCoords.normalizeY(localY, 1), 0);
    }

    /**
     * Drawn only while the cursor maps to a UI point: an 11 px black cross with a 9 px white cross
     * on top.
     */
    private void renderUiPointPick(GuiGraphics graphics, int mouseX, int mouseY) {
        if (uiPointPick == null || findUiPoint(mouseX, mouseY) == null) return;
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(0, 0, 7_800);
            // A simple black-outlined white cross, independent of the scene depth state.
            graphics.fill(mouseX - 5, mouseY - 1, mouseX + 6, mouseY + 2, 0xFF000000);
            graphics.fill(mouseX - 1, mouseY - 5, mouseX + 2, mouseY + 6, 0xFF000000);
            graphics.fill(mouseX - 4, mouseY, mouseX + 5, mouseY + 1, 0xFFFFFFFF);
            graphics.fill(mouseX, mouseY - 4, mouseX + 1, mouseY + 5, 0xFFFFFFFF);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * True when the cursor is over any button that exists, so picks and drags do not start under
     * them.
     */
    private boolean isOverControls(double mouseX, double mouseY) {
        return resetButton.isMouseOver(mouseX, mouseY)
                || playbackButton != null && playbackButton.isMouseOver(mouseX, mouseY)
                || previewButton != null && previewButton.isMouseOver(mouseX, mouseY);
    }

    /**
     * Changes the scene transform, and callers must restore the rotation holders and the
     * scale-override flag. Fit example: a 400x300 viewport with a largest span of 5 gives 300 *
     * 0.68 / 5 = 40.8; with zoom 1.21 and scale 1, the scale becomes 40.8 * 1.21 / 30 ≈ 1.646.
     */
    private void applyPreviewTransform(PonderScene scene, float partialTick, PreviewScale previewScale) {
        PonderScene.SceneTransform transform = scene.getTransform();
        PonderSceneViewOffsetAccess viewOffset = (PonderSceneViewOffsetAccess) scene;
        float scaleOverride = viewOffset.ponderer$isScaleOverrideActive()
                ? viewOffset.ponderer$getScaleOverride().getValue(partialTick) : scene.getScaleFactor();
        BoundingBox bounds = scene.getBounds();
        int span = Math.max(1, Math.max(bounds.getYSpan(), Math.max(bounds.getXSpan(), bounds.getZSpan())));
        double fit = Math.min(width, height) * 0.68 / span;

        // Apply the editor camera as an offset on the scene's current rotation.
        transform.xRotation = renderPitch.startWithValue(Mth.clamp(
                transform.xRotation.getValue(partialTick) + pitch, -89, 89));
        transform.yRotation = renderYaw.startWithValue(
                transform.yRotation.getValue(partialTick) + yaw);
        // The preview scale below replaces the scene's scale override.
        viewOffset.ponderer$setScaleOverrideActive(false);
        // Uses the scene's override scale when one was active, so authored zoom still applies on
        // top of the fit.
        previewScale.set((float) fit * zoom * scaleOverride / 30f);
        // Pan is doubled, matching the convention used in renderScene.
        transform.updateScreenParams(width + (int) Math.round(panX * 2), height + (int) Math.round(panY * 2), 0);
    }

    /**
     * Rebuilds the frame's projection, inverts it and casts the mouse ray against each visible
     * world section, keeping one hit, which is then converted by the pick mode. Returns null
     * without a pick, outside the viewport, over a button, or when nothing is hit.
     */
    @Nullable
    private PointPickResult findPoint(double mouseX, double mouseY) {
        if (pointPick == null || ponder == null) return null;
        PonderScene scene = ponder.getActiveScene();
        // Clears the selection on every call, so a highlight from an earlier hover never lingers.
        scene.deselect();
        if (!containsModel(mouseX, mouseY) || isOverControls(mouseX, mouseY)) return null;

        PonderScene.SceneTransform transform = scene.getTransform();
        LerpedFloat previousPitch = transform.xRotation;
        LerpedFloat previousYaw = transform.yRotation;
        PreviewScale previewScale = new PreviewScale(scene);
        PonderSceneViewOffsetAccess viewOffset = (PonderSceneViewOffsetAccess) scene;
        boolean scaleOverrideActive = viewOffset.ponderer$isScaleOverrideActive();
        // One-element array, because the result is written from inside a lambda.
        PointPickResult[] result = new PointPickResult[1];
        try {
            applyPreviewTransform(scene, renderedPartialTick, previewScale);
            PoseStack projection = new PoseStack();
            transform.apply(projection, renderedPartialTick);
            Matrix4f inverseProjection = new Matrix4f(projection.last().pose()).invert();
            PlaybackExecutionContext.runWithFrameTime(scene.getCurrentTime(), renderedPartialTick, () -> {
                SectionHit[] closest = new SectionHit[1];
                BoundingBox worldBounds = scene.getWorld().getBounds();
                scene.forEach(WorldSectionElement.class, section -> {
                    if (!section.isVisible()) return;
                    projection.pushPose();
                    Matrix4f sectionProjection;
                    try {
                        // Animated sections carry their own transform, so the ray depth range is
                        // computed in that section's space.
                        if (section instanceof WorldSectionElementImpl animatedSection) {
                            animatedSection.transformMS(projection, renderedPartialTick);
                        }
                        sectionProjection = new Matrix4f(projection.last().pose());
                    } finally {
                        projection.popPose();
                    }
                    Vector3f localCenter = new Vector3f(
                            worldBounds.minX() + worldBounds.getXSpan() * 0.5f,
                            worldBounds.minY() + worldBounds.getYSpan() * 0.5f,
                            worldBounds.minZ() + worldBounds.getZSpan() * 0.5f);
                    Vector3f projectedCenter = sectionProjection.transformPosition(localCenter);
                    // Half the z extent of the world bounds after the section transform, plus a
                    // margin of 1. For example, m22 = 2 with a z span of 5 and no other z terms
                    // gives 5 * 2 * 0.5 + 1 = 6.
                    float localRadius = (Math.abs(sectionProjection.m02()) * worldBounds.getXSpan()
                            + Math.abs(sectionProjection.m12()) * worldBounds.getYSpan()
                            + Math.abs(sectionProjection.m22()) * worldBounds.getZSpan()) * 0.5f + 1f;
                    // The ray runs from the near side to the far side of that range at the cursor
                    // position.
                    Vec3 start = unproject(inverseProjection, mouseX - x, mouseY - y,
                            projectedCenter.z + localRadius);
                    Vec3 end = unproject(inverseProjection, mouseX - x, mouseY - y,
                            projectedCenter.z - localRadius);
                    Pair<Vec3, BlockHitResult> traced = section.rayTrace(scene.getWorld(), start, end);
                    if (traced == null || traced.getSecond().getType() != HitResult.Type.BLOCK) return;

                    BlockHitResult hit = traced.getSecond();
                    // Hits outside the world bounds are dropped.
                    if (!worldBounds.isInside(hit.getBlockPos())) return;
                    Vec3 hitPoint = hit.getLocation();
                    Vector3f transformedHit = sectionProjection.transformPosition(
                            new Vector3f((float) hitPoint.x, (float) hitPoint.y, (float) hitPoint.z));
                    // Keeps the hit with the greatest transformed z, the side the ray starts from.
                    if (closest[0] == null || transformedHit.z > closest[0].depth())
                        closest[0] = new SectionHit(section, hit, transformedHit.z);
                });
                if (closest[0] == null) return;

                SectionHit selected = closest[0];
                BlockPos hitPos = selected.hit().getBlockPos();
                Direction face = selected.hit().getDirection();
                Vec3 value = switch (pointPick.mode()) {
                    case FACE_CENTER -> Vec3.atCenterOf(hitPos)
                            .add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
                    case BLOCK -> Vec3.atLowerCornerOf(hitPos);
                    case ADJACENT_BLOCK -> Vec3.atLowerCornerOf(hitPos.relative(face));
                };
                result[0] = new PointPickResult(value, face, selected.section());
            });
        } finally {
            transform.xRotation = previousPitch;
            transform.yRotation = previousYaw;
            previewScale.close();
            viewOffset.ponderer$setScaleOverrideActive(scaleOverrideActive);
            transform.updateScreenParams(width, height, 0);
        }
        return result[0];
    }

    /**
     * Maps a viewport-relative screen point at the given depth back into scene space.
     */
    private static Vec3 unproject(Matrix4f inverseProjection, double screenX, double screenY, float depth) {
        Vector3f world = inverseProjection.transformPosition(new Vector3f((float) screenX, (float) screenY, depth));
        return new Vec3(world.x, world.y, world.z);
    }

    /**
     * Sets the scene scale temporarily and restores it on close. When the extra previous-scale
     * field exists, set writes it too, so the two values stay equal while the preview scale is in
     * effect.
     */
    private static final class PreviewScale implements AutoCloseable {
        @Nullable
        private static final VarHandle SIMULATED_PREVIOUS_SCALE = findPreviousScale();

        private final PonderScene scene;
        private final float originalScale;
        private final float previousScale;

        private PreviewScale(PonderScene scene) {
            this.scene = scene;
            this.originalScale = scene.getScaleFactor();
            // Both values are captured on construction, so close restores the values seen when the
            // object was created.
            this.previousScale = SIMULATED_PREVIOUS_SCALE == null
                    ? originalScale : (float) SIMULATED_PREVIOUS_SCALE.get(scene);
        }

        private void set(float scale) {
            ((PonderSceneAccessor) scene).ponderer$setScaleFactor(scale);
            if (SIMULATED_PREVIOUS_SCALE != null) SIMULATED_PREVIOUS_SCALE.set(scene, scale);
        }

        @Override
        public void close() {
            ((PonderSceneAccessor) scene).ponderer$setScaleFactor(originalScale);
            if (SIMULATED_PREVIOUS_SCALE != null) SIMULATED_PREVIOUS_SCALE.set(scene, previousScale);
        }

        @Nullable
        private static VarHandle findPreviousScale() {
            try {
                MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(PonderScene.class, MethodHandles.lookup());
                return lookup.findVarHandle(PonderScene.class, "simulated$oldScaleFactor", float.class);
            } catch (NoSuchFieldException ignored) {
                // The field is absent when Simulated does not add it.
                return null;
            } catch (IllegalAccessException e) {
                LogUtils.getLogger().warn("Unable to access Simulated's scene scale interpolation", e);
                return null;
            }
        }
    }

    /**
     * FACE_CENTER draws a flat cross on the face; the other modes draw a unit-cube outline whose
     * minimum corner is the picked point.
     */
    private void renderPointPick(GuiGraphics graphics, float partialTick) {
        if (pointPick == null || hoveredPoint == null) return;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        try {
            if (hoveredPoint.section() instanceof WorldSectionElementImpl animatedSection) {
                animatedSection.transformMS(pose, partialTick);
            }
            RenderSystem.enableDepthTest();
            Vec3 pickedValue = hoveredPoint.point();
            if (pointPick.mode() == PointPickMode.FACE_CENTER) {
                // Render a cross slightly in front of the clicked face.
                Vec3 faceNormal = Vec3.atLowerCornerOf(hoveredPoint.face().getNormal());
                // Pushed 1/256 of a block along the face normal, so the cross does not z-fight
                // with the face.
                Vec3 faceCenter = pickedValue.add(faceNormal.scale(1 / 256d));
                pose.translate(faceCenter.x, faceCenter.y, faceCenter.z);
                pose.mulPose(hoveredPoint.face().getRotation());
                renderFaceCross(pose.last().pose());
            } else {
                // The outline covers the picked block: (2,1,3) to (3,2,4) for a BLOCK pick at
                // (2,1,3).
                AABB bounds = new AABB(pickedValue, pickedValue.add(1, 1, 1));
                pointPickOutline.setBounds(bounds);
                pointPickBorderOutline.setBounds(bounds);
                DefaultSuperRenderTypeBuffer buffers = DefaultSuperRenderTypeBuffer.getInstance();
                // Draw the outer wireframe first with depth writes off, so that when two cube
                // edges cross the black border of one edge can never paint over the other edge.
                RenderSystem.depthMask(false);
                try {
                    pointPickBorderOutline.render(pose, buffers, Vec3.ZERO, partialTick);
                    buffers.draw();
                } finally {
                    RenderSystem.depthMask(true);
                }
                pointPickOutline.render(pose, buffers, Vec3.ZERO, partialTick);
                buffers.draw();
            }
        } finally {
            pose.popPose();
        }
    }

    /**
     * Builds a plus sign in the local XZ plane: arms 0.25 long, bars 0.04 wide, and a black frame
     * 0.02 wide at 0xCC alpha. Blending, culling and the depth mask are restored in finally.
     */
    private static void renderFaceCross(Matrix4f matrix) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        try {
            BufferBuilder builder = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            final float arm = 0.25f;
            final float half = 0.02f;
            final float border = 0.02f;
            final float armOuter = arm + border;
            final float halfOuter = half + border;
            final int black = 0xCC000000;
            // Black border rectangles first, then the white rectangles on top of them.
            faceQuad(builder, matrix, -halfOuter, -armOuter, halfOuter, -arm, black);
            faceQuad(builder, matrix, -halfOuter, arm, halfOuter, armOuter, black);
            faceQuad(builder, matrix, -armOuter, -halfOuter, -arm, halfOuter, black);
            faceQuad(builder, matrix, arm, -halfOuter, armOuter, halfOuter, black);
            faceQuad(builder, matrix, -halfOuter, -arm, -half, -half, black);
            faceQuad(builder, matrix, half, -arm, halfOuter, -half, black);
            faceQuad(builder, matrix, -halfOuter, half, -half, arm, black);
            faceQuad(builder, matrix, half, half, halfOuter, arm, black);
            faceQuad(builder, matrix, -arm, -halfOuter, -halfOuter, -half, black);
            faceQuad(builder, matrix, halfOuter, -halfOuter, arm, -half, black);
            faceQuad(builder, matrix, -arm, half, -halfOuter, halfOuter, black);
            faceQuad(builder, matrix, halfOuter, half, arm, halfOuter, black);
            faceQuad(builder, matrix, -arm, -half, arm, half, 0xFFFFFFFF);
            faceQuad(builder, matrix, -half, -arm, half, -half, 0xFFFFFFFF);
            faceQuad(builder, matrix, -half, half, half, arm, 0xFFFFFFFF);
            BufferUploader.drawWithShader(builder.buildOrThrow());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * One quad at y = 0 from (minX, minZ) to (maxX, maxZ). Culling is off while it is drawn, so
     * the vertex winding does not matter.
     */
    private static void faceQuad(BufferBuilder builder, Matrix4f matrix, float minX, float minZ,
                                 float maxX, float maxZ, int color) {
        builder.addVertex(matrix, minX, 0, minZ).setColor(color);
        builder.addVertex(matrix, maxX, 0, minZ).setColor(color);
        builder.addVertex(matrix, maxX, 0, maxZ).setColor(color);
        builder.addVertex(matrix, minX, 0, maxZ).setColor(color);
    }

    /**
     * Scaling by -1/16 makes 16 text pixels one block and flips the text to face the viewer. A
     * span of 5 labels 0 to 4, followed by the axis letter.
     */
    private void renderEditingCoordinates(GuiGraphics graphics, PonderScene scene) {
        PoseStack pose = graphics.pose();
        Font font = Minecraft.getInstance().font;
        BoundingBox bounds = scene.getBounds();
        pose.pushPose();
        try {
            // Coordinate numbers along the X and Z edges, 16 px per block.
            pose.scale(-0.0625f, -0.0625f, 0.0625f);
            pose.translate(1, -8, -1 / 64f);

            pose.pushPose();
            pose.translate(4, -3, 0);
            for (int x = 0; x <= bounds.getXSpan(); x++) {
                pose.translate(-16, 0, 0);
                graphics.drawString(font, x == bounds.getXSpan() ? "x" : Integer.toString(x), 0, 0, 0xFFFFFFFF, false);
            }
            pose.popPose();

            // Mirrors and turns the pose 90 degrees so the second row of labels runs along the Z
            // edge.
            pose.scale(-1, 1, 1);
            pose.translate(0, -3, -4);
            pose.mulPose(Axis.YP.rotationDegrees(-90));
            pose.translate(-8, -2, 1 / 32f);
            for (int z = 0; z <= bounds.getZSpan(); z++) {
                pose.translate(16, 0, 0);
                graphics.drawString(font, z == bounds.getZSpan() ? "z" : Integer.toString(z), 0, 0, 0xFFFFFFFF, false);
            }
        } finally {
            pose.popPose();
        }
    }

    /**
     * Whole numbers drop the decimal: 2.0 becomes "2", while 2.5 stays "2.5".
     */
    private static String formatCoordinate(double value) {
        return value == Math.rint(value) ? Long.toString(Math.round(value)) : Double.toString(value);
    }

    /**
     * Toggles the text once per physical press; it needs a loaded scene.
     */
    public boolean keyPressed(int keyCode) {
        if (keyCode != GLFW.GLFW_KEY_T || ponder == null) return false;
        if (!textKeyHeld) textVisible = !textVisible;
        textKeyHeld = true;
        return true;
    }

    /**
     * Consumes the release only for a press that was consumed.
     */
    public boolean keyReleased(int keyCode) {
        if (keyCode != GLFW.GLFW_KEY_T || !textKeyHeld) return false;
        textKeyHeld = false;
        return true;
    }

    /**
     * Safe to call repeatedly. It frees the playback session and the scene's render cache but
     * keeps the camera and text settings, which load relies on.
     */
    @Override
    public void close() {
        EditorResources.release(this);
        cancelPointPick();
        if (ponder != null) {
            ponder.playback.close();
            PonderRenderCache.releaseDiscardedScene(ponder.getActiveScene());
        }
        ponder = null;
        uiPickViewport = null;
        progressBar = null;
        stepTicks = List.of();
        playing = false;
        pendingListTick = -1;
        playbackTickStart = -1;
        frozenPartialTick = 1;
        scrubbing = false;
        dragButton = -1;
        textKeyHeld = false;
    }

    /**
     * A Ponder UI holding a single scene; its progress bar and seeks are routed through the
     * preview's playback session.
     */
    private static final class PreviewPonderUI extends PonderUI implements PonderProgressBarAccess {
        /**
         * Scene scale at construction; replay puts it back before the scene restarts.
         */
        private final float initialScale;
        private final PlaybackSession playback;

        PreviewPonderUI(PonderScene scene, PlaybackSession playback) {
            super(List.of(scene));
            this.initialScale = scene.getScaleFactor();
            this.playback = playback;
        }

        @Override
        public boolean ponderer$progressBarEnhanced() {
            // Opt in to the enhanced progress bar.
            return true;
        }

        @Override
        public Font getFontRenderer() {
            return Minecraft.getInstance().font;
        }

        /**
         * Every seek, including seeks from the progress bar, runs inside the interface host's
         * preview advance.
         */
        @Override
        public void seekToTime(int time) {
            InterfaceHost.advancePreview(getActiveScene(), () -> seekPreviewTime(time));
        }

        /**
         * The target is clamped to the scene length: 500 on a 300-tick scene becomes 300, and -5
         * becomes 0. Outside a step preview, seeking to the current tick does nothing.
         */
        private void seekPreviewTime(int time) {
            int target = Mth.clamp(time, 0, getActiveScene().getTotalTime());
            if (playback.isPreviewingStep()) {
                // Leave the step preview and replay the scene before seeking.
                playback.resumeTimeline();
                PlaybackExecutionContext.run(() -> {
                    replay();
                    super.seekToTime(target);
                });
            } else if (target != getActiveScene().getCurrentTime()) {
                PlaybackExecutionContext.run(() -> super.seekToTime(target));
            }
        }

        /**
         * Resets the scale, view offset and default scale before beginning again, so a replay
         * starts from the compiled state rather than from values left over from earlier playback.
         */
        @Override
        protected void replay() {
            PonderScene scene = getActiveScene();
            ((PonderSceneAccessor) scene).ponderer$setScaleFactor(initialScale);
            PonderSceneViewOffsetAccess viewOffset = (PonderSceneViewOffsetAccess) scene;
            viewOffset.ponderer$resetViewOffset();
            viewOffset.ponderer$setDefaultScale(Float.NaN);
            scene.begin();
        }
    }

    /**
     * Camera and text state only; restoreView copies it back field by field.
     */
    public record ViewState(float pitch, float yaw, float zoom, double panX, double panY, boolean textVisible) {}

    /**
     * The interface rectangle together with the screen position of the scaled overlay's origin.
     */
    private record UiPickViewport(UiAnchorViewport.Rect rect, double originX, double originY) {}

    /**
     * Depth is the transformed z used to choose between hits from different sections.
     */
    private record SectionHit(WorldSectionElement section, BlockHitResult hit, float depth) {}

    private record PointPick(PointPickMode mode, Consumer<Vec3> onPicked) {}

    /**
     * The section is kept so renderPointPick can apply its transform to the marker.
     */
    private record PointPickResult(Vec3 point, Direction face, WorldSectionElement section) {}
}
