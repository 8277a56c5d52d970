package com.cytadex.ponderer.interfaces.host;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.model.InterfaceStepSpecs;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ui.InterfaceSlotEditState;
import com.cytadex.ponderer.ui.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.ui.PonderUiInteractionHelper;
import com.cytadex.ponderer.ui.PonderUiPreviewAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_124;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Static host for the interface overlay of a ponder scene: session lifecycle,
 * script replay, try/exercise modes, input routing, the animated cursor and
 * item-slot editing.
 */
public final class InterfaceHost {
    private static final int TAB_HEIGHT = 12;
    private static final int TAB_GAP = 2;

    @Nullable private static InterfaceOverlayElement current;

    private static Mode mode = Mode.WATCH;

    private InterfaceHost() {
    }

    /**
     * Opens (or replaces) the interface overlay for {@code scene}. A second
     * interface in the same scene replaces the first.
     */
    public static SandboxSession open(PonderScene scene, InterfaceDescriptor descriptor) {
        // Only one overlay exists at a time. This also resets the mode, script log, cursor and
        // input state.
        closeAll("replaced");
        SandboxSession session = SandboxSession.open(descriptor, scene.getWorld());
        InterfaceOverlayElement element = new InterfaceOverlayElement(scene, session);
        current = element;
        scene.addElement(element);
        return session;
    }

    /** Hides the scene's interface element and closes its session. */
    public static void hide(PonderScene scene) {
        InterfaceOverlayElement element = current;
        // The element is hidden before closing, so sessionFor already rejects it.
        if (element != null && element.scene() == scene) {
            element.setVisible(false);
            closeAll("hidden by scene");
        }
    }

    /** Closes and destroys the current session. */
    public static void closeAll(String reason) {
        // Cancel the slot drag first: cancelSlotDrag only puts the binding back while the edit
        // state is active, and nothing is reset yet.
        cancelSlotDrag();
        InterfaceOverlayElement element = current;
        // Clear current before destroying the session, so anything reached during destroy sees no
        // current element. In that case onElementReset only destroys that element's own session.
        current = null;
        mode = Mode.WATCH;
        scriptLog.clear();
        exerciseGoal = null;
        exerciseHint = null;
        cursorAction = null;
        cursorRest = null;
        resetInput();
        InterfaceSlotOverlayRenderer.clearRuntimeBindings();
        if (element != null) {
            element.session().destroy(reason);
        }
    }

    /** Called by the overlay element's reset hook. */
    static void onElementReset(InterfaceOverlayElement element) {
        // A reset of an element that is no longer current destroys only that element's session and
        // leaves the current overlay untouched.
        if (current == element) {
            closeAll("scene reset");
        } else {
            element.session().destroy("scene reset");
        }
    }

    static boolean isCurrent(InterfaceOverlayElement element) {
        return current == element;
    }

    /**
     * Ticks the current interface session once per client tick while its
     * scene's {@code PonderUI} is shown, and closes it once the world or the
     * host screen is gone.
     */
    public static void tick() {
        InterfaceOverlayElement element = current;
        if (element == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Losing any of the three closes the session; the reason text depends only on the first
        // check.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 == null) {
            closeAll(mc.field_1687 == null ? "left world" : "host screen closed");
            return;
        }
        if (!(mc.field_1755 instanceof PonderUI ui) || ui.getActiveScene() != element.scene()) {
            // Another screen is on top of this scene; leave the session as it is.
            return;
        }
        // The session is not ticked while the free preview is active, so it stays frozen.
        if (((PonderUiPreviewAccess) ui).ponderer$getFreePreview().isActive()) {
            return;
        }
        SandboxSession session = element.session();
        session.tick();
        // The ripple counts down only on ticks where the session itself ticks, so it pauses under
        // other screens and during the free preview.
        if (rippleTicks > 0) rippleTicks--;
        if (mode == Mode.EXERCISE) {
            InterfaceStepSpecs.Goal goal = exerciseGoal;
            // The countdown only decrements when the other checks pass, because of
            // short-circuiting. Starting from EXERCISE_UNLIMITED it would take about 2^31 ticks to
            // reach zero, and it cannot wrap because it only counts down from a positive value.
            if (goal == null || !session.canInteract() || SessionOps.goalMet(session, goal)
                    || --exerciseTicksLeft <= 0) {
                endExercise();
            }
        }
        // Interactive modes keep the scene's after-skip cooldown topped up so
        // the scene does not advance under the player.
        if (mode != Mode.WATCH) {
            ui.coolDownAfterSkip();
        }
    }

    // ------------------------------------------------------------------ script replay

    /**
     * One interface-script operation, kept in order so {@link #resetToScript}
     * can replay the authored history on a fresh session. A non-null
     * {@code key} lets a later operation with the same key supersede it.
     */
    private record ScriptOp(@Nullable String key, Consumer<SandboxSession> apply) {
    }

    private static final List<ScriptOp> scriptLog = new ArrayList<>();

    /**
     * Runs a scripted operation against the scene's current session and
     * records it in the script log; an operation with the same {@code key}
     * replaces the earlier one.
     */
    public static void script(PonderScene scene, @Nullable String key, Consumer<SandboxSession> op) {
        InterfaceOverlayElement element = current;
        if (element == null || element.scene() != scene || element.session().isDestroyed()) {
            return;
        }
        if (key != null) {
            // A keyed operation is removed and re-appended, so it moves to the end of the replay
            // order. For example, A(k), B, A'(k) leaves the log as B, A'. Operations with a null
            // key never supersede anything.
            scriptLog.removeIf(existing -> key.equals(existing.key()));
        }
        scriptLog.add(new ScriptOp(key, op));
        op.accept(element.session());
    }

    /** Drops scripted operations whose key starts with {@code prefix}. */
    public static void forgetScript(PonderScene scene, String prefix) {
        InterfaceOverlayElement element = current;
        if (element != null && element.scene() == scene) {
            // This only trims the log; the live session keeps the effects it already received. The
            // removal takes effect on the next resetToScript.
            scriptLog.removeIf(existing -> existing.key() != null && existing.key().startsWith(prefix));
        }
    }

    /** The scene's live session, or null when there is none. */
    @Nullable
    public static SandboxSession sessionOf(PonderScene scene) {
        InterfaceOverlayElement element = current;
        return element != null && element.scene() == scene && !element.session().isDestroyed()
                ? element.session() : null;
    }

    // ------------------------------------------------------------------ animated cursor

    @Nullable private static InterfaceStepSpecs.Action cursorAction;
    private static int cursorTick;
    private static int cursorPrevTick;
    private static int rippleTicks;

    /** Begins the animated cursor for {@code action}. */
    public static void startCursor(PonderScene scene, InterfaceStepSpecs.Action action) {
        // Without a live session the call is ignored, and cursorRest keeps its earlier value.
        if (sessionOf(scene) == null) {
            return;
        }
        cursorAction = action;
        cursorTick = 0;
        cursorPrevTick = 0;
    }

    public static void tickCursor(PonderScene scene, InterfaceStepSpecs.Action action, int tick) {
        // Compared by reference, so ticks for an action other than the current one are ignored.
        if (cursorAction != action) {
            return;
        }
        // The previous tick is kept so cursorPosition can interpolate by partialTicks between the
        // two.
        cursorPrevTick = cursorTick;
        cursorTick = tick;
    }

    /** Starts the press ripple at the cursor. */
    public static void pressRipple() {
        // Six ticks of ripple. renderCursor assumes the same 6, so change both together.
        rippleTicks = 6;
    }

    @Nullable private static double[] cursorRest;

    public static void endCursor(PonderScene scene, InterfaceStepSpecs.Action action) {
        if (cursorAction != action) {
            return;
        }
        SandboxSession session = sessionOf(scene);
        // The cursor rests where this action ended, so the next action glides on from there. When
        // the session is gone, the next glide starts from the panel center.
        cursorRest = session == null ? null : cursorEnd(session, action);
        cursorAction = null;
    }

    // ------------------------------------------------------------------ exercise mode

    /** Exercise window length when the step declared no timeout: effectively unlimited. */
    private static final int EXERCISE_UNLIMITED = Integer.MAX_VALUE;

    @Nullable private static InterfaceStepSpecs.Goal exerciseGoal;
    @Nullable private static class_2561 exerciseHint;
    private static int exerciseTicksLeft;

    /**
     * Enters exercise mode: the interface is interactable but not driven by
     * the script, until the goal is met, the timeout elapses, the interface
     * can no longer be used, or the viewer skips.
     */
    public static void beginExercise(PonderScene scene, InterfaceStepSpecs.Goal goal,
                                     @Nullable class_2561 hint, int timeoutTicks) {
        SandboxSession session = sessionOf(scene);
        // If the goal is already met, or the session cannot be used, the mode stays as it is.
        if (session == null || !session.canInteract() || SessionOps.goalMet(session, goal)) {
            // Nothing to wait for.
            return;
        }
        mode = Mode.EXERCISE;
        exerciseGoal = goal;
        exerciseHint = hint;
        // A timeout of zero or less means no time limit.
        exerciseTicksLeft = timeoutTicks <= 0 ? EXERCISE_UNLIMITED : timeoutTicks;
    }

    private static void endExercise() {
        mode = Mode.WATCH;
        exerciseGoal = null;
        exerciseHint = null;
        // Clearing pressedButton here means a release that is still pending returns false from
        // mouseReleased and is not sent to the session.
        resetInput();
    }

    public static Mode mode() {
        return mode;
    }

    // ------------------------------------------------------------------ try mode

    /** Enters free interaction with the interface. */
    public static void enterTry() {
        InterfaceOverlayElement element = current;
        // Try mode can only be entered from watch mode, never from an exercise.
        if (element == null || !element.session().canInteract() || mode != Mode.WATCH) {
            return;
        }
        mode = Mode.TRY;
        // Stops the scripted cursor so its glide does not resume later.
        cursorAction = null;
    }

    /** Leaves try mode, restoring the scripted state, and keeps watching. */
    public static void exitTry() {
        if (mode != Mode.TRY) {
            return;
        }
        resetToScript();
        mode = Mode.WATCH;
    }

    /**
     * Replaces the session with a fresh one and replays the whole script log
     * on it, discarding the viewer's try-mode edits.
     */
    public static void resetToScript() {
        InterfaceOverlayElement element = current;
        if (element == null) {
            return;
        }
        SandboxSession old = element.session();
        // The old session is destroyed before the fresh one opens on the same scene world.
        old.destroy("reset to script");
        SandboxSession fresh = SandboxSession.open(old.descriptor(), element.scene().getWorld());
        element.replaceSession(fresh);
        // Drop any held button from the old session, so its release is not forwarded to the fresh
        // session.
        resetInput();
        // Iterate over a copy because a replayed operation may call script() again, which removes
        // from and appends to scriptLog while this loop runs.
        for (ScriptOp op : List.copyOf(scriptLog)) {
            op.apply().accept(fresh);
        }
    }

    // ------------------------------------------------------------------ screen routing

    /**
     * The interface session backing {@code screen}, or null when none applies:
     * no current visible element/session, or {@code screen} is not its scene's
     * host {@link PonderUI}.
     */
    @Nullable
    public static SandboxSession sessionFor(@Nullable class_437 screen) {
        InterfaceOverlayElement element = current;
        if (element == null || element.session().isDestroyed() || !element.isVisible()) {
            return null;
        }
        if (!(screen instanceof PonderUI ui) || ui.getActiveScene() != element.scene()) {
            return null;
        }
        if (((PonderUiPreviewAccess) ui).ponderer$getFreePreview().isActive()) {
            // The free preview owns the scene while it is active.
            return null;
        }
        return element.session();
    }

    @Nullable
    public static class_437 activeScreen() {
        SandboxSession session = sessionFor(class_310.method_1551().field_1755);
        return session == null ? null : session.currentScreen();
    }

    @Nullable
    public static int[] activeRect() {
        SandboxSession session = sessionFor(class_310.method_1551().field_1755);
        return session == null ? null : session.guiRect();
    }

    /**
     * Whether the player may act on the interface right now: try or exercise
     * mode over an interactable session.
     */
    public static boolean isTakingInput(@Nullable SandboxSession session) {
        return session != null && mode != Mode.WATCH && session.canInteract();
    }

    // ------------------------------------------------------------------ input

    /**
     * The button currently held on the interface (-1 = none). While held, hosted
     * input follows the cursor frame by frame — see {@link #beforeRender} — and
     * the release button pairs the up with its down even when the player edges
     * off the panel mid-drag.
     */
    private static int pressedButton = -1;
    private static double lastDragX;
    private static double lastDragY;

    /**
     * Offers a click to the interface before the scene's controls: a priority
     * Ponder button under the cursor wins, then the layer's tabs, then an active
     * item-slot edit, then the session while it takes input. Returns true when
     * the host consumed the event.
     */
    public static boolean mouseClicked(class_437 screen, double mouseX, double mouseY, int button) {
        SandboxSession session = sessionFor(screen);
        // A priority Ponder button wins even over the panel; returning false lets the scene handle
        // the click.
        if (session == null || PonderUiInteractionHelper.hasPriorityPonderButtonAt(screen, mouseX, mouseY)) {
            return false;
        }
        // Only the left button hits tabs. The tab list is empty during a slot edit, so this never
        // fires then.
        if (button == 0 && clickTab(session, mouseX, mouseY)) {
            return true;
        }
        if (InterfaceSlotEditState.isActive()) {
            return editPressed(session, mouseX, mouseY, button);
        }
        // In watch mode a click inside the panel is not consumed and falls through to the scene.
        if (isInside(session, mouseX, mouseY) && isTakingInput(session)) {
            // Forward first, then remember the press point as the drag origin.
            session.mouseClicked(mouseX, mouseY, button);
            // Only one held button is tracked, so a second press replaces the first.
            pressedButton = button;
            lastDragX = mouseX;
            lastDragY = mouseY;
            return true;
        }
        return false;
    }

    public static boolean mouseReleased(class_437 screen, double mouseX, double mouseY, int button) {
        SandboxSession session = sessionFor(screen);
        if (session == null) {
            resetInput();
            return false;
        }
        if (InterfaceSlotEditState.isActive()) {
            return editReleased(session, mouseX, mouseY, button);
        }
        // A release is forwarded only for the button whose press was consumed here. It is
        // forwarded even if the cursor has left the panel.
        if (pressedButton != button) {
            return false;
        }
        pressedButton = -1;
        session.mouseReleased(mouseX, mouseY, button);
        return true;
    }

    public static boolean mouseScrolled(class_437 screen, double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        SandboxSession session = sessionFor(screen);
        // Scrolling over the panel is consumed even in watch mode, so the scene does not react to
        // it. It is forwarded to the session only while taking input.
        if (session != null && isInside(session, mouseX, mouseY) && !InterfaceSlotEditState.isActive()) {
            if (isTakingInput(session)) {
                session.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
            }
            return true;
        }
        return false;
    }

    /**
     * Routes key presses: space stays with the Ponder screen, ESC pops the
     * interface screen or leaves try/exercise mode, and other keys go to the
     * session while it takes input and the mouse is over it.
     */
    public static boolean keyPressed(class_437 screen, int keyCode, int scanCode, int modifiers) {
        // Space goes to the Ponder screen unless a slot edit is active. This is checked before any
        // session lookup.
        if (screen instanceof PonderUI && keyCode == GLFW.GLFW_KEY_SPACE
                && !InterfaceSlotEditState.isActive()) {
            return false;
        }
        SandboxSession session = sessionFor(screen);
        if (session == null || InterfaceSlotEditState.isActive()) {
            return false;
        }
        // ESC first pops a nested interface screen, then leaves try mode, then ends an exercise.
        // In watch mode with nothing to pop it is left to the Ponder screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (session.popScreen()) {
                return true;
            }
            if (mode == Mode.TRY) {
                exitTry();
                return true;
            }
            if (mode == Mode.EXERCISE) {
                endExercise();
                return true;
            }
            return false;
        }
        class_310 mc = class_310.method_1551();
        // Keys reach the session only while the mouse is over the panel.
        if (isTakingInput(session) && isInside(session, mouseX(mc), mouseY(mc))) {
            return session.keyPressed(keyCode, scanCode, modifiers);
        }
        return false;
    }

    /** Routes typed characters to the session while the mouse is over it. */
    public static boolean charTyped(class_437 screen, char typed, int modifiers) {
        SandboxSession session = sessionFor(screen);
        if (!isTakingInput(session) || InterfaceSlotEditState.isActive()) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        return isInside(session, mouseX(mc), mouseY(mc)) && session.charTyped(typed, modifiers);
    }

    /** True unless a priority Ponder button lies under the mouse. */
    static boolean shouldForwardHover(PonderUI ui, int mouseX, int mouseY) {
        return !PonderUiInteractionHelper.hasPriorityPonderButtonAt(ui, mouseX, mouseY);
    }

    /**
     * Called by the overlay element before each frame's render: applies the
     * slot-edit preview and replays a held drag to the precise current cursor
     * position.
     */
    static void beforeRender(SandboxSession session, int mouseX, int mouseY) {
        InterfaceSlotEditState.applyPreview(session);
        if (pressedButton < 0) {
            return;
        }
        class_310 mc = class_310.method_1551();
        double x = preciseMouseX(mc);
        double y = preciseMouseY(mc);
        // A drag is sent only when the position changed. The delta is measured from the last sent
        // point, which starts at the press point.
        if (x != lastDragX || y != lastDragY) {
            session.mouseDragged(x, y, pressedButton, x - lastDragX, y - lastDragY);
            lastDragX = x;
            lastDragY = y;
        }
    }

    // ------------------------------------------------------------------ container proxy

    private static boolean isInside(SandboxSession session, double x, double y) {
        int[] rect = session.guiRect();
        // Half-open bounds: a point exactly at x + width or y + height is outside.
        return rect != null && x >= rect[0] && y >= rect[1] && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }

    private static void resetInput() {
        cancelSlotDrag();
        pressedButton = -1;
        draggedBinding = null;
        draggedBindingOrigin = null;
        draggedItemStack = class_1799.field_8037;
    }

    // ------------------------------------------------------------------ try/exercise/skip tabs

    /** A clickable text tab stacked above the panel's top-right corner. */
    private record Tab(class_2561 label, Runnable action, int x, int y, int width) {
        boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < x + width && my < y + TAB_HEIGHT;
        }
    }

    /**
     * The layer's tab row, right-aligned above the panel; which tabs show
     * depends on the mode. Empty while an item-slot edit is active.
     */
    private static List<Tab> tabs(SandboxSession session) {
        List<Tab> tabs = new ArrayList<>();
        int[] rect = session.guiRect();
        if (rect == null || InterfaceSlotEditState.isActive()) {
            return tabs;
        }
        List<class_2561> labels = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        switch (mode) {
            case WATCH -> {
                if (session.canInteract()) {
                    labels.add(class_2561.method_43471("ponderer.ui.interface.try"));
                    actions.add(InterfaceHost::enterTry);
                }
            }
            case TRY -> {
                labels.add(class_2561.method_43471("ponderer.ui.interface.reset"));
                actions.add(InterfaceHost::resetToScript);
                labels.add(class_2561.method_43471("ponderer.ui.interface.exit"));
                actions.add(InterfaceHost::exitTry);
            }
            case EXERCISE -> {
                labels.add(class_2561.method_43471("ponderer.ui.interface.skip"));
                actions.add(InterfaceHost::endExercise);
            }
        }
        class_327 font = class_310.method_1551().field_1772;
        int right = rect[0] + rect[2];
        // Clamped at 0, so for a panel near the top edge the tabs overlap the panel instead of
        // leaving the screen.
        int y = Math.max(0, rect[1] - TAB_HEIGHT - TAB_GAP);
        // Walk the labels from last to first so the last tab sits flush with the panel's right
        // edge, and insert at index 0 to keep display order. For example, with a right edge of 200
        // and tab widths 30 then 40, the second tab spans 160..200 and the first spans 128..158.
        for (int i = labels.size() - 1; i >= 0; i--) {
            // The 8 px of padding is 4 on each side, matching the label drawn at x + 4.
            int width = font.method_27525(labels.get(i)) + 8;
            right -= width;
            tabs.add(0, new Tab(labels.get(i), actions.get(i), right, y, width));
            right -= TAB_GAP;
        }
        return tabs;
    }

    private static boolean clickTab(SandboxSession session, double x, double y) {
        for (Tab tab : tabs(session)) {
            if (tab.contains(x, y)) {
                tab.action().run();
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ chrome rendering

    /**
     * Renders the layer's chrome above everything else: the tab row, the mode
     * banner and the animated cursor.
     */
    static void renderChrome(class_332 graphics, SandboxSession session, int mouseX, int mouseY, float partialTicks) {
        class_327 font = class_310.method_1551().field_1772;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F); // draw above the scene and its widgets
        // Depth testing is turned off so the chrome is not hidden by the scene drawn below it.
        RenderSystem.disableDepthTest();

        for (Tab tab : tabs(session)) {
            boolean hovered = tab.contains(mouseX, mouseY);
            graphics.method_25294(tab.x(), tab.y(), tab.x() + tab.width(), tab.y() + TAB_HEIGHT,
                    hovered ? 0xf0404058 : 0xe0101018);
            graphics.method_49601(tab.x(), tab.y(), tab.width(), TAB_HEIGHT, 0xff7a7aa0);
            graphics.method_51439(font, tab.label(), tab.x() + 4, tab.y() + 2, 0xffffff, false);
        }

        int[] rect = session.guiRect();
        // Mode banner (exercise hint, try-mode notice) above the panel's top-left corner.
        class_2561 banner = switch (mode) {
            case TRY -> class_2561.method_43471("ponderer.ui.interface.try_notice").method_27692(class_124.field_1080);
            case EXERCISE -> exerciseHint == null
                    ? class_2561.method_43471("ponderer.ui.interface.exercise").method_27692(class_124.field_1054)
                    : exerciseHint.method_27661().method_27692(class_124.field_1054);
            default -> null;
        };
        if (banner != null && rect != null) {
            int width = font.method_27525(banner) + 8;
            int x = rect[0];
            // The banner uses the same row as the tabs, aligned to the panel's left edge.
            int y = Math.max(0, rect[1] - TAB_HEIGHT - TAB_GAP);
            graphics.method_25294(x, y, x + width, y + TAB_HEIGHT, 0xe0101018);
            graphics.method_51439(font, banner, x + 4, y + 2, 0xffffff, false);
        }

        renderCursor(graphics, session, partialTicks);

        graphics.method_51448().method_22909();
    }

    // ------------------------------------------------------------------ animated cursor

    /**
     * Screen-space cursor position for the running scripted action: an eased
     * glide from the cursor's rest point (or the panel center) to the action
     * target; a drag first approaches its grab point, then travels to its
     * destination. {@code null} unless a cursor action is live in watch mode.
     */
    @Nullable
    static double[] cursorPosition(SandboxSession session, float partialTicks) {
        InterfaceStepSpecs.Action action = cursorAction;
        // A positive duration is required because t divides by it. The cursor is drawn only in
        // watch mode, so try and exercise show the real mouse instead.
        if (action == null || mode != Mode.WATCH || !action.cursor() || action.duration() <= 0) {
            return null;
        }
        double[] end = cursorEnd(session, action);
        double[] start = cursorRest != null ? cursorRest : center(session);
        if (end == null || start == null) {
            return null;
        }
        // Progress is the interpolated tick divided by the duration, clamped to 0..1. For example,
        // prevTick 9, tick 10, partialTicks 0.5 and duration 20 give 9.5 / 20 = 0.475.
        float t = class_3532.method_15363(class_3532.method_16439(partialTicks, cursorPrevTick, cursorTick) / action.duration(), 0f, 1f);
        if (action.kind() == InterfaceStepSpecs.ActionKind.DRAG) {
            double[] from = SessionOps.point(session, action.target());
            if (from != null) {
                // Approach the grab point, then travel to the destination.
                return t < 0.4f ? lerp(start, from, ease(t / 0.4f)) : lerp(from, end, ease((t - 0.4f) / 0.6f));
            }
        }
        // Glide to the target and stay there for the rest of the action.
        return lerp(start, end, ease(Math.min(1f, t / 0.8f)));
    }

    @Nullable
    private static double[] cursorEnd(SandboxSession session, InterfaceStepSpecs.Action action) {
        if (action.kind() == InterfaceStepSpecs.ActionKind.DRAG && action.to() != null) {
            return SessionOps.point(session, action.to());
        }
        return SessionOps.point(session, action.target());
    }

    @Nullable
    private static double[] center(SandboxSession session) {
        int[] rect = session.guiRect();
        return rect == null ? null : new double[]{rect[0] + rect[2] / 2.0, rect[1] + rect[3] / 2.0};
    }

    private static double[] lerp(double[] a, double[] b, float t) {
        return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    private static float ease(float t) {
        // Smoothstep: ease(0) = 0, ease(0.5) = 0.5 and ease(1) = 1, with zero slope at both ends.
        return t * t * (3f - 2f * t);
    }

    /** Classic mouse-cursor arrow (white fill, dark outline) plus the press ripple. */
    private static void renderCursor(class_332 graphics, SandboxSession session, float partialTicks) {
        double[] p = cursorPosition(session, partialTicks);
        if (p == null) {
            return;
        }
        int x = (int) p[0];
        int y = (int) p[1];
        if (rippleTicks > 0) {
            // The ripple grows as it counts down: rippleTicks 6 gives r = 2, and rippleTicks 1
            // gives r = 12.
            int r = 2 + (6 - rippleTicks) * 2;
            graphics.method_49601(x - r, y - r, r * 2, r * 2, 0xa0ffffff);
        }
        int height = 10;
        for (int row = 0; row < height; row++) {
            // For example, row 0 gives len 1, row 4 gives len 3 and row 9 gives len 4. Each
            // outline row is 2 px tall so the border surrounds the white fill.
            int len = Math.min(row, height - row / 2) / 2 + 1;
            // 1px dark border around the white triangle
            graphics.method_25294(x - 1, y + row - 1, x + len + 1, y + row + 1, 0xff202020);
        }
        for (int row = 0; row < height - 1; row++) {
            int len = Math.min(row, height - 1 - row / 2) / 2;
            graphics.method_25294(x, y + row, x + len, y + row + 1, 0xffffffff);
        }
    }

    // ------------------------------------------------------------------ item slot editing

    /** The slot binding grabbed in slot-edit mode, following the cursor. */
    @Nullable private static DslScene.InterfaceSlotBinding draggedBinding;
    /** The slot the grab started from, until it lands on its new home. */
    @Nullable private static Integer draggedBindingOrigin;
    private static class_1799 draggedItemStack = class_1799.field_8037;

    private static boolean editPressed(SandboxSession session, double mouseX, double mouseY, int button) {
        // Apply the preview first so the slot lookup sees the same layout that is drawn.
        InterfaceSlotEditState.applyPreview(session);
        class_437 screen = session.currentScreen();
        class_1735 slot = screen == null ? null : InterfaceSlotOverlayRenderer.findSlotAt(screen, mouseX, mouseY);
        if (slot == null) {
            // Off any slot: consume the click only inside the panel.
            return isInside(session, mouseX, mouseY);
        }
        // A right click first restores any grab, then clears the binding on the clicked slot.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            cancelSlotDrag();
            if (InterfaceSlotEditState.getBindingForSlot(slot) != null) {
                InterfaceSlotEditState.clearBinding(slot);
            }
            return true;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return true;
        }
        // Pick up: the binding leaves its slot and follows the cursor.
        cancelSlotDrag();
        DslScene.InterfaceSlotBinding binding = InterfaceSlotEditState.getBindingForSlot(slot);
        if (binding != null) {
            // The binding records its source slot so it can be put back when dropped off any slot.
            binding.slotIndex = slot.field_7874;
            binding.slotX = slot.field_7873;
            binding.slotY = slot.field_7872;
            draggedBinding = binding;
            draggedBindingOrigin = binding.slotIndex;
            // Only item bindings copy the slot's stack; other kinds are resolved by id when
            // rendered.
            draggedItemStack = "item".equalsIgnoreCase(binding.ingredientKind)
                    ? slot.method_7677().method_7972() : class_1799.field_8037;
            InterfaceSlotEditState.clearBinding(slot);
        }
        return true;
    }

    private static boolean editReleased(SandboxSession session, double mouseX, double mouseY, int button) {
        class_437 screen = session.currentScreen();
        class_1735 slot = screen == null ? null : InterfaceSlotOverlayRenderer.findSlotAt(screen, mouseX, mouseY);
        DslScene.InterfaceSlotBinding dragged = draggedBinding;
        // Only a left release drops. It lands on the slot under the cursor, or otherwise returns
        // to its origin. Other buttons keep the grab.
        if (dragged != null && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            if (slot != null) {
                InterfaceSlotEditState.putBinding(slot.field_7874, slot.field_7873, slot.field_7872, dragged);
            } else if (draggedBindingOrigin != null) {
                InterfaceSlotEditState.putBinding(draggedBindingOrigin, dragged.slotX, dragged.slotY, dragged);
            }
            draggedBinding = null;
            draggedBindingOrigin = null;
            draggedItemStack = class_1799.field_8037;
            return true;
        }
        return false;
    }

    /** Puts any grabbed slot binding back on its origin slot. */
    public static void cancelSlotDrag() {
        DslScene.InterfaceSlotBinding dragged = draggedBinding;
        Integer origin = draggedBindingOrigin;
        draggedBinding = null;
        draggedBindingOrigin = null;
        draggedItemStack = class_1799.field_8037;
        // The binding is restored only while the edit state is active; otherwise it is simply
        // released.
        if (dragged != null && origin != null && InterfaceSlotEditState.isActive()) {
            InterfaceSlotEditState.putBinding(origin, dragged.slotX, dragged.slotY, dragged);
        }
    }

    /**
     * Same value as the 0.4 approach share used in cursorPosition.
     */
    public static final float DRAG_PICK = 0.4f;

    static void renderDraggedBinding(class_332 graphics, int mouseX, int mouseY) {
        DslScene.InterfaceSlotBinding dragged = draggedBinding;
        if (!InterfaceSlotEditState.isActive() || dragged == null) {
            return;
        }
        // The ingredient is looked up only when there is no copied item stack.
        ScreenElement element = draggedItemStack.method_7960()
                ? JeiCompat.resolveIngredientById(dragged.ingredientId, dragged.ingredientKind) : null;
        if (element == null && draggedItemStack.method_7960()) {
            return;
        }
        graphics.method_51452();
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F); // draw above the screen
        RenderSystem.disableDepthTest();
        if (!draggedItemStack.method_7960()) {
            // The offset of 8 centers the 16 px item on the cursor.
            graphics.method_51427(draggedItemStack, mouseX - 8, mouseY - 8);
            graphics.method_51431(class_310.method_1551().field_1772, draggedItemStack, mouseX - 8, mouseY - 8);
        } else {
            element.render(graphics, mouseX - 8, mouseY - 8);
        }
        graphics.method_51448().method_22909();
        graphics.method_51452();
    }

    /**
     * Truncates the precise coordinate for callers that test integer bounds.
     */
    static int mouseX(class_310 mc) {
        return (int) preciseMouseX(mc);
    }

    static int mouseY(class_310 mc) {
        return (int) preciseMouseY(mc);
    }

    private static double preciseMouseX(class_310 mc) {
        // The divisor is at least 1 so a zero-sized value cannot divide by zero. The result stays
        // fractional so drags can see sub-pixel motion.
        return mc.field_1729.method_1603() * mc.method_22683().method_4486() / Math.max(1, mc.method_22683().method_4480());
    }

    private static double preciseMouseY(class_310 mc) {
        return mc.field_1729.method_1604() * mc.method_22683().method_4502() / Math.max(1, mc.method_22683().method_4507());
    }

    public enum Mode {
        /** The script drives the interface; the viewer only watches. */
        WATCH,
        /** Fully interactive until the viewer leaves or resets. */
        TRY,
        /** Interactive until the goal is met, the timeout elapses or the viewer skips. */
        EXERCISE,
    }
}
