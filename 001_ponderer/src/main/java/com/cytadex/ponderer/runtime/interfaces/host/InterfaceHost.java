/*
 * Tracks every open interface overlay as a target in one static, ordered list, pairing an
 * InterfaceOverlayElement and its SandboxSession with per-target state: mode, a replayable script
 * log, exercise goal and timer, animated cursor and held mouse button. Most entry points act on
 * the target resolved by target(), which prefers a target scoped through withTarget, so loops over
 * the list wrap each call in withTarget and the inner helpers resolve to that target. Opening
 * appends a target and adds its element to the scene. Closing removes it, clears its state and
 * destroys the session. Mouse events are routed by hit-testing from the last target backwards, and
 * key events go to the focused target first; input reaches a session in native coordinates only in
 * TRY or EXERCISE mode, and tab buttons drawn above the interface switch between modes.
 */
package com.cytadex.ponderer.runtime.interfaces.host;

import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.runtime.viewer.PonderUiInteractionHelper;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_768;

/**
 * Runtime state for interface overlays shared by step playback
 * and the editor preview.
 */
public final class InterfaceHost {
    /**
     * Tab strip height and spacing in screen pixels. Tab layout, tab hit-testing, banner placement
     * and the slot exposure overlap check all read these, so changing one shifts all four
     * consistently.
     */
    private static final int TAB_HEIGHT = 12, TAB_GAP = 2;

    /**
     * WATCH never forwards user input. TRY is entered from WATCH and, on exit, rebuilds the
     * session from its script. EXERCISE ends when its goal is met, the session stops accepting
     * interaction, the timer runs out, or the user skips or presses escape.
     */
    public enum Mode { WATCH, TRY, EXERCISE }
    /**
     * One recorded script step. A non-null key lets a later step with the same key replace it in
     * the log and lets forgetScript drop it by prefix; steps with a null key only accumulate.
     * resetToScript replays the log in insertion order.
     */
    private record ScriptOp(@Nullable String key, Consumer<SandboxSession> apply) {
    }
    /** One open interface plus all of its session-local runtime state. */
    public static final class Target {
        /**
         * Null once the target is closed, which is why isOpen and visible check it before use.
         */
        private InterfaceOverlayElement element;
        /**
         * True for targets opened through openPanel and false for open; hide uses it to close only
         * the scoped panel.
         */
        private boolean panel;
        private Mode mode = Mode.WATCH;
        /**
         * Steps replayed onto a fresh session by resetToScript; cleared on close.
         */
        private final List<ScriptOp> scriptLog = new ArrayList<>();
        private InterfaceStepSpecs.Goal exerciseGoal;
        private net.minecraft.class_2561 exerciseHint;
        /**
         * Decremented once per session tick in EXERCISE mode. Integer.MAX_VALUE stands for no
         * timeout.
         */
        private int exerciseTicksLeft;
        private InterfaceStepSpecs.Action cursorAction;
        /**
         * cursorPrevTick and cursorTick bracket the current frame so cursorPosition can
         * interpolate with partialTicks. rippleTicks counts down from 6 to 0 and sizes the click
         * ripple.
         */
        private int cursorTick, cursorPrevTick, rippleTicks;
        /**
         * Native point where the last cursor animation ended; the next animation starts here, or
         * at the GUI centre when it is null.
         */
        private double[] cursorRest;
        /**
         * Mouse button currently held on this target, or -1 for none. mouseReleased uses it to
         * send a release back to the target that took the press.
         */
        private int pressedButton = -1;
        /**
         * Last pointer position in screen coordinates, used to compute native drag deltas in
         * beforeRender.
         */
        private double lastDragX, lastDragY;
    }
    /**
     * Order matters: later entries are drawn after and hit-tested before earlier ones, so they
     * count as on top. Only the first entry's element answers true to rendersInterfaces.
     */
    private static final java.util.List<Target> targets = new ArrayList<>();
    /**
     * Set only inside withTarget and restored afterwards, so nested scopes unwind correctly.
     */
    private static @Nullable Target scopedTarget;
    /**
     * Receives keyboard input while visible. It is set by the first open when empty and by each
     * click that hits a target, and cleared when its target closes.
     */
    private static @Nullable Target focusedTarget;
    public static final float DRAG_PICK = 0.4F;
    /**
     * Resolution order is scoped target, then the first non-panel entry, then the last entry, then
     * null. For example, with [panel A, interface B, panel C] this returns B; with [panel A, panel
     * C] it returns C.
     */
    private static Target target() {
        if (scopedTarget != null) return scopedTarget;
        for (var target : targets) if (!target.element.isPanel()) return target;
        return targets.isEmpty() ? null : targets.getLast();
    }
    /**
     * Null when no target resolves, so callers that accept null inputs check this first.
     */
    private static @Nullable InterfaceOverlayElement current() {
        var target = target();
        return target == null ? null : target.element;
    }
    /**
     * The previous scope is restored in finally, so an exception inside the action cannot leave a
     * stale scoped target.
     */
    public static <T> T withTarget(Target target, java.util.function.Supplier<T> action) {
        var previous = scopedTarget;
        scopedTarget = target;
        try { return action.get(); } finally { scopedTarget = previous; }
    }
    /**
     * Adapts a Runnable to the Supplier form so both share the same save and restore logic.
     */
    public static void withTarget(Target target, Runnable action) {
        withTarget(target, () -> { action.run(); return null; });
    }
    /**
     * Compares by identity and returns null for elements whose target has been closed.
     */
    static Target targetOf(InterfaceOverlayElement element) {
        for (var target : targets) if (target.element == element) return target;
        return null;
    }
    /**
     * Compares sessions by identity and returns null for sessions not held by any open target,
     * including a null argument when no element's session is null.
     */
    private static Target targetOf(SandboxSession session) {
        for (var target : targets) if (target.element.session() == session) return target;
        return null;
    }
    /**
     * True only when the target is still in the list, its element belongs to this scene and its
     * session is not destroyed. The element null check comes first because close clears the
     * element.
     */
    public static boolean isOpen(Target target, PonderScene scene) {
        return target != null && target.element != null && target.element.scene() == scene
                && !target.element.session().isDestroyed() && targets.contains(target);
    }
    /**
     * A missing target reads as WATCH, so callers never need a null check for mode queries.
     */
    public static Mode mode(Target target) { return target == null ? Mode.WATCH : target.mode; }

    /** Screen rectangle currently occupied by a scene in the integrated viewer. */
    record PreviewViewport(PonderUI screen, class_768 bounds,
                           int mouseX, int mouseY, float partialTicks) {
    }

    /**
     * Non-null only while renderPreview runs; visible() then takes the screen and partial ticks
     * from it instead of the live client.
     */
    private static @Nullable PreviewViewport previewViewport;
    /** Editor scene currently being advanced; playback is not suppressed for it. */
    private static @Nullable PonderScene editorPreviewScene;

    /**
     * Holds only static state, so it is never instantiated.
     */
    private InterfaceHost() {
    }
    /** Runs a preview render with the given viewport active. */
    public static void renderPreview(PonderUI screen, class_768 bounds, int mouseX, int mouseY,
            float partialTicks, Runnable render) {
        // Saves and restores the previous viewport so nested preview renders each see their own
        // bounds.
        var previous = previewViewport;
        previewViewport = new PreviewViewport(screen, bounds, mouseX, mouseY, partialTicks);
        try { render.run(); }
        finally { previewViewport = previous; }
    }

    /**
     * Returns the viewport only when its screen is currently showing this scene, so another
     * scene's preview is not used by mistake.
     */
    static @Nullable PreviewViewport previewViewport(PonderScene scene) {
        return previewViewport != null && previewViewport.screen().getActiveScene() == scene
                ? previewViewport : null;
    }
    /** Advances a scene while marking it as the editor preview scene. */
    public static void advancePreview(PonderScene scene, Runnable advance) {
        // Same save and restore pattern as renderPreview, for the scene whose playback must not be
        // suppressed.
        var previous = editorPreviewScene;
        editorPreviewScene = scene;
        try { advance.run();
        } finally { editorPreviewScene = previous; }
    }

    /**
     * Suppression applies only while a PlaybackExecutionContext is active, and never to the scene
     * currently being advanced through advancePreview.
     */
    public static boolean isPlaybackSuppressed(PonderScene scene) {
        return PlaybackExecutionContext.isActive() && editorPreviewScene != scene;
    }
    /** Ticks the open sessions of one scene. */
    public static void tickPreview(PonderScene scene) {
        // Ticks a copy of the list and passes no PonderUI, so the timeline hold in tickSession is
        // skipped during preview ticking.
        for (var target : java.util.List.copyOf(targets))
            if (isOpen(target, scene)) withTarget(target, () -> tickSession(null));
    }

    public static SandboxSession open(PonderScene scene, InterfaceDescriptor descriptor) {
        // Checked before any state changes, so a disabled feature leaves existing targets
        // untouched.
        RuntimeFeatures.requireInterfaces("InterfaceHost.java");
        // Reusing the scoped target keeps a caller's Target handle valid across reopening;
        // otherwise a fresh target is created.
        var owner = scopedTarget == null ? new Target() : scopedTarget;
        // Closes every target in every scene, including the owner if it is already open, which
        // resets its mode, script log and cursor before it is reopened.
        closeAll("replaced");
        owner.panel = false;
        return openTarget(owner, scene, descriptor);
    }

    /**
     * Shared tail of open and openPanel: creates the session in the scene's world, binds a new
     * element to the owner, appends the owner and adds the element to the scene.
     */
    private static SandboxSession openTarget(Target owner, PonderScene scene, InterfaceDescriptor descriptor) {
        var session = SandboxSession.open(descriptor, scene.getWorld());
        var element = new InterfaceOverlayElement(scene, session);
        owner.element = element;
        targets.add(owner);
        // Only the first target opened while nothing is focused takes focus, so opening more
        // targets does not move keyboard input.
        if (focusedTarget == null) focusedTarget = owner;
        scene.addElement(element);
        return session;
    }

    /**
     * Convenience overload that makes the panel block the timeline.
     */
    public static SandboxSession openPanel(PonderScene scene, InterfaceDescriptor descriptor,
                                           net.minecraft.class_243 anchor, net.createmod.catnip.math.Pointing direction,
                                           java.util.List<Double> transform,
                                           @Nullable java.util.List<Double> crop,
                                           boolean background) {
        return openPanel(scene, descriptor, anchor, direction, transform, crop, background, true);
    }

    /**
     * Convenience overload with animation turned off.
     */
    public static SandboxSession openPanel(PonderScene scene, InterfaceDescriptor descriptor,
                                           net.minecraft.class_243 anchor, net.createmod.catnip.math.Pointing direction,
                                           java.util.List<Double> transform,
                                           @Nullable java.util.List<Double> crop,
                                           boolean background,
                                           boolean blocking) {
        return openPanel(
                scene, descriptor, anchor, direction, transform, crop, background, blocking, false
        );
    }

    public static SandboxSession openPanel(PonderScene scene, InterfaceDescriptor descriptor,
                                           net.minecraft.class_243 anchor, net.createmod.catnip.math.Pointing direction,
                                           java.util.List<Double> transform,
                                           @Nullable java.util.List<Double> crop,
                                           boolean background,
                                           boolean blocking,
                                           boolean animation) {
        // Same feature guard as open, applied before the list is touched.
        RuntimeFeatures.requireInterfaces("InterfaceHost.java");
        var owner = scopedTarget == null ? new Target() : scopedTarget;
        // Closes the owner's previous element and every target from other scenes; targets in the
        // same scene stay open, so panels stack. For example, with X in scene S and Y in scene T,
        // opening a new panel in S closes Y, keeps X and appends the panel after it.
        for (var existing : java.util.List.copyOf(targets))
            if (existing == owner || existing.element.scene() != scene) close(existing, "replaced");
        owner.panel = true;
        var session = openTarget(owner, scene, descriptor);
        // The layout can only be applied after openTarget, because the element does not exist
        // before then.
        owner.element.setPanel(
                new InterfacePanelLayout(anchor, direction, transform, crop, background),
                blocking, animation
        );
        return session;
    }

    /**
     * Ignored unless the session is open in this scene and belongs to a panel, so fades cannot
     * affect main interfaces.
     */
    public static void setPanelFade(PonderScene scene, SandboxSession session, float progress) {
        var owner = targetOf(session);
        var element = owner == null ? null : owner.element;
        if (element != null && element.scene() == scene
                && element.session() == session && element.isPanel()) {
            element.setFade(progress);
        }
    }

    /** Closes this scene's interface surfaces without destroying other scenes. */
    public static void hide(PonderScene scene) {
        // Inside a panel scope, target() returns the scoped panel, so only that panel closes;
        // outside a panel scope every target of this scene closes and other scenes keep theirs.
        if (scopedTarget != null && scopedTarget.panel) {
            var owner = target();
            if (isOpen(owner, scene)) close(owner, "hidden by scene");
            return;
        }
        for (var owner : java.util.List.copyOf(targets))
            if (owner.element.scene() == scene) close(owner, "scene hidden");
    }

    /**
     * Cancels any slot drag first, then closes a copy of the list because close removes entries.
     */
    public static void closeAll(String reason) {
        cancelSlotDrag();
        for (var owner : java.util.List.copyOf(targets)) close(owner, reason);
    }

    /**
     * A null target or one no longer in the list returns early, so closing twice does nothing.
     * State is reset before the session is destroyed, so the session's destroy handling sees a
     * target already back in WATCH.
     */
    private static void close(Target owner, String reason) {
        if (owner == null || !targets.remove(owner)) return;
        var oldElement = owner.element;
        // The drag is cancelled only when the editor owns this session, so closing an unrelated
        // target leaves another drag running.
        if (InterfaceExtensions.editing().ownsSession(oldElement.session()))
            cancelSlotDrag();
        owner.element = null;
        owner.mode = Mode.WATCH;
        owner.scriptLog.clear();
        owner.exerciseGoal = null;
        owner.exerciseHint = null;
        owner.cursorAction = null;
        owner.cursorRest = null;
        owner.pressedButton = -1;
        owner.rippleTicks = 0;
        if (focusedTarget == owner) focusedTarget = null;
        InterfaceSlotOverlayRenderer.clearRuntimeBindings(oldElement.session());
        oldElement.setVisible(false);
        oldElement.session().destroy(reason);
    }

    /**
     * Untracked elements still get their session destroyed, so a reset never leaves a session
     * running without a target.
     */
    static void onElementReset(InterfaceOverlayElement element) {
        var owner = targetOf(element);
        if (owner != null) close(owner, "scene reset");
        else element.session().destroy("scene reset");
    }

    static boolean isCurrent(InterfaceOverlayElement element) {
        return targetOf(element) != null;
    }

    /**
     * Only the first target's element answers true; an empty list gives false.
     */
    static boolean rendersInterfaces(InterfaceOverlayElement element) {
        return !targets.isEmpty() && targets.getFirst().element == element;
    }

    /**
     * Draws each open, visible target of the scene in list order, so later targets are drawn over
     * earlier ones, and scopes each call so tab and chrome helpers resolve to that target.
     */
    static void renderInterfaces(PonderScene scene, PonderUI screen,
                                 class_332 graphics, float partialTicks) {
        for (var owner : java.util.List.copyOf(targets))
            if (isOpen(owner, scene) && owner.element.isVisible())
                withTarget(owner, () -> owner.element.renderInterface(
                        scene, screen, graphics, partialTicks
                ));
    }

    /**
     * Closes everything when field_1687, field_1724 or field_1755 is null, with the reason chosen
     * by field_1687. When field_1755 is not a PonderUI, targets stay open but do not tick.
     */
    public static void tick() {
        if (targets.isEmpty()) return;
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1755 == null) {
            closeAll(mc.field_1687 == null ? "left world" : "host screen closed");
            return;
        }
        if (!(mc.field_1755 instanceof PonderUI ui)) return;
        // Sessions do not tick while the free preview is active.
        if (ui instanceof PonderUiPreviewAccess access && access.ponderer$getFreePreview().isActive())
            return;
        // Iterates a copy because targets whose scene is no longer the active one are closed
        // inside the loop.
        for (var owner : java.util.List.copyOf(targets)) {
            if (owner.element.scene() != ui.getActiveScene()) { close(owner, "scene changed"); continue; }
            withTarget(owner, () -> tickSession(ui));
        }
    }

    /**
     * Runs only under withTarget or through tickPreview, so target() and current() are expected to
     * be non-null. An exercise ends when its goal is missing or met, the session cannot interact,
     * or the timer runs out; with a timeout of 3 the counter goes 3, 2, 1, 0 and ends on the third
     * tick.
     */
    private static void tickSession(@Nullable PonderUI ui) {
        var owner = target();
        var element = current();
        var session = element.session();
        session.tick();
        if (owner.rippleTicks > 0) owner.rippleTicks -= 1;
        if (owner.mode == Mode.EXERCISE) {
            var goal = owner.exerciseGoal;
            if (goal == null || !session.canInteract() || SessionOps.goalMet(session, goal)) endExercise();
            else if (--owner.exerciseTicksLeft <= 0) endExercise();
        }
        // Hold the timeline while the user interacts with a blocking interface.
        if (ui != null && owner.mode != Mode.WATCH && element.blocksTimeline())
            ui.coolDownAfterSkip();
    }

    /**
     * Records the step and applies it to the live session at once. A repeated key replaces the
     * earlier log entry; for example, script(s, "fill", a) followed by script(s, "fill", b)
     * applies both now, but a reset replays only b.
     */
    public static void script(PonderScene scene, @Nullable String key, Consumer<SandboxSession> op) {
        var element = current();
        if (element == null || element.scene() != scene || element.session().isDestroyed()) return;
        if (key != null) target().scriptLog.removeIf(o -> key.equals(o.key()));
        target().scriptLog.add(new ScriptOp(key, op));
        op.accept(element.session());
    }

    /**
     * Drops only keyed steps whose key starts with the prefix; steps with a null key stay. The
     * live session keeps whatever those steps already did until the next reset.
     */
    public static void forgetScript(PonderScene scene, String prefix) {
        var element = current();
        if (element != null && element.scene() == scene)
            target().scriptLog.removeIf(o -> o.key() != null && o.key().startsWith(prefix));
    }

    /**
     * Null when no target resolves, the target belongs to another scene, or its session is
     * destroyed.
     */
    public static @Nullable SandboxSession sessionOf(PonderScene scene) {
        var element = current();
        return element != null && element.scene() == scene && !element.session().isDestroyed()
                ? element.session() : null;
    }

    /**
     * Restarts the tick counters but leaves cursorRest, so the new animation starts where the
     * previous one ended.
     */
    public static void startCursor(PonderScene scene, InterfaceStepSpecs.Action action) {
        if (sessionOf(scene) == null) return;
        target().cursorAction = action;
        target().cursorTick = 0;
        target().cursorPrevTick = 0;
    }

    /**
     * Ignores ticks for any action other than the one currently animated. The old tick moves into
     * cursorPrevTick so a frame can interpolate between the two.
     */
    public static void tickCursor(PonderScene scene, InterfaceStepSpecs.Action action, int tick) {
        if (target() == null || target().cursorAction != action) return;
        target().cursorPrevTick = target().cursorTick; target().cursorTick = tick;
    }

    /**
     * Six ticks of ripple; tickSession counts it down and renderCursor grows the ring as it falls.
     */
    public static void pressRipple() {
        if (target() != null) target().rippleTicks = 6;
    }

    /**
     * Stores the action's end point as the next start. If the session is gone, the rest point
     * becomes null and the next cursor starts at the GUI centre.
     */
    public static void endCursor(PonderScene scene, InterfaceStepSpecs.Action action) {
        if (target() == null || target().cursorAction != action) return;
        var session = sessionOf(scene);
        target().cursorRest = session == null ? null : cursorEnd(session, action);
        target().cursorAction = null;
    }

    /**
     * Does nothing when there is no session, the session cannot interact, or the goal is already
     * met. A timeout of zero or less becomes Integer.MAX_VALUE, which is effectively no limit.
     */
    public static void beginExercise(PonderScene scene, InterfaceStepSpecs.Goal goal,
                                     @Nullable net.minecraft.class_2561 hint, int timeout) {
        var session = sessionOf(scene);
        if (session == null || !session.canInteract() || SessionOps.goalMet(session, goal)) return;
        target().mode = Mode.EXERCISE; target().exerciseGoal = goal; target().exerciseHint = hint;
        target().exerciseTicksLeft = timeout <= 0 ? Integer.MAX_VALUE : timeout;
    }

    /**
     * Clears the held button through resetInput so a press made during the exercise does not carry
     * into WATCH.
     */
    private static void endExercise() {
        target().mode = Mode.WATCH; target().exerciseGoal = null;
        target().exerciseHint = null; resetInput();
    }

    public static Mode mode() { return mode(target()); }

    /**
     * Allowed only from WATCH on an interactable session. Clearing cursorAction stops the scripted
     * cursor, which cursorPosition would hide outside WATCH anyway.
     */
    public static void enterTry() {
        var element = current();
        if (element == null || !element.session().canInteract() || mode() != Mode.WATCH) return;
        target().mode = Mode.TRY; target().cursorAction = null;
    }

    /**
     * Rebuilds the session from its script before returning to WATCH, so changes the user made
     * while trying are discarded.
     */
    public static void exitTry() {
        if (mode() != Mode.TRY) return;
        resetToScript(); target().mode = Mode.WATCH;
    }

    /** Rebuilds the sandbox from its descriptor and replays this tab's script. */
    public static void resetToScript() {
        // The new session is opened from the old one's descriptor in the same scene world, and the
        // slot overlay bindings move to it. The log is replayed by calling each step's function
        // directly, not through script, so replay does not change the log; iterating a copy
        // protects the loop if a step adds to the log.
        var element = current();
        if (element == null) return;
        var old = element.session();
        old.destroy("reset to script");
        var fresh = SandboxSession.open(old.descriptor(), element.scene().getWorld());
        element.replaceSession(fresh);
        InterfaceSlotOverlayRenderer.replaceSession(old, fresh);
        resetInput();
        for (var op : java.util.List.copyOf(target().scriptLog)) op.apply().accept(fresh);
    }

    /**
     * Checks, in order: the target is open and visible, the element has content at this partial
     * tick, and the effective screen is a PonderUI showing this target's scene without an active
     * free preview. During renderPreview both the partial tick and the screen come from the
     * preview viewport.
     */
    private static boolean visible(Target owner, @Nullable class_437 screen) {
        if (owner == null || owner.element == null || owner.element.session().isDestroyed()
                || !owner.element.isVisible()) return false;
        float partialTicks = previewViewport == null
                ? class_310.method_1551().method_60646().method_60637(false)
                : previewViewport.partialTicks();
        if (!owner.element.hasVisibleContent(partialTicks)) return false;
        var activeScreen = previewViewport == null ? screen : previewViewport.screen();
        return activeScreen instanceof PonderUI ui && ui.getActiveScene() == owner.element.scene()
                && (!(ui instanceof PonderUiPreviewAccess access) || !access.ponderer$getFreePreview().isActive());
    }

    /**
     * Scans from the last target to the first so the topmost one wins. A hit on either the display
     * rectangle or one of its tabs counts, and the bounds are half-open: with a rect of {10, 20,
     * 100, 50}, x = 110 misses. Tabs are computed under withTarget so activeRect inside tabs()
     * refers to this target.
     */
    private static Target hitTarget(class_437 screen, double x, double y) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            var owner = targets.get(i); if (!visible(owner, screen)) continue;
            var rect = owner.element.displayRect();
            if (rect != null && x >= rect[0] && y >= rect[1]
                    && x < rect[0] + rect[2] && y < rect[1] + rect[3])
                return owner;
            if (withTarget(owner, () -> tabs(owner.element.session()).stream()
                    .anyMatch(tab -> tab.contains(x, y)))) return owner;
        }
        return null;
    }

    /** Prefers the target under the mouse, then the focused one, then the default one. */
    private static Target queryTarget(@Nullable class_437 screen) {
        // Inside a scope the scoped target is returned or null, with no fallback to other targets.
        if (scopedTarget != null)
            return visible(scopedTarget, screen) ? scopedTarget : null;
        var mc = class_310.method_1551();
        var hit = hitTarget(screen, mouseX(mc), mouseY(mc));
        if (hit != null)
            return hit;
        if (visible(focusedTarget, screen)) return focusedTarget;
        var owner = target();
        return visible(owner, screen) ? owner : null;
    }
    /**
     * Visible sessions in list order, bottom to top.
     */
    public static java.util.List<SandboxSession> sessionsFor(class_437 screen) {
        return targets.stream().filter(target -> visible(target, screen))
                .map(target -> target.element.session()).toList();
    }

    /** Finds the session whose current screen is the given native screen. */
    public static @Nullable SandboxSession sessionForNative(class_437 screen) {
        // Matches by screen identity and ignores visibility, so hidden targets can still be found.
        for (var target : targets)
            if (target.element.session().currentScreen() == screen)
                return target.element.session();
        return null;
    }

    public static @Nullable SandboxSession sessionFor(@Nullable class_437 screen) {
        // Resolves through queryTarget, so inside withTarget this is the scoped target's session.
        var owner = queryTarget(screen);
        return owner == null ? null : owner.element.session();
    }

    /** Returns the session addressed by a mouse event without consulting keyboard focus. */
    public static @Nullable SandboxSession sessionAt(class_437 screen, double x, double y) {
        // Ignores focus, unlike sessionFor.
        var owner = hitTarget(screen, x, y); return owner == null ? null : owner.element.session();
    }

    public static @Nullable class_437 activeScreen() {
        // Uses the default target only, never the one under the mouse.
        var owner = target();
        return visible(owner, class_310.method_1551().field_1755)
                ? owner.element.session().currentScreen() : null;
    }

    public static @Nullable int[] activeRect() {
        // Under withTarget this is the scoped target's rectangle; otherwise it is the one under
        // the mouse, then the focused one, then the default one.
        var owner = queryTarget(class_310.method_1551().field_1755);
        return owner == null ? null : owner.element.displayRect();
    }

    public static @Nullable int[] screenRect(SandboxSession session) {
        var owner = targetOf(session); return owner == null ? null : owner.element.displayRect();
    }

    /** Display rectangle of the default target's GUI area. */
    public static @Nullable double[] activeAnchorRect() {
        return anchorRect(target());
    }

    /**
     * Maps both corners of the native GUI rectangle through toDisplay and derives the size from
     * the mapped corners, so any scaling applies. If toDisplay maps (x, y) to (2x + 10, 2y + 5), a
     * guiRect of {0, 0, 176, 166} becomes {10, 5, 352, 332}.
     */
    public static @Nullable double[] anchorRect(Target owner) {
        if (owner == null || owner.element == null || owner.element.session().isDestroyed()) return null;
        var element = owner.element;
        var session = element.session();
        var native$ = session.guiRect();
        if (native$ == null) return null;
        var topLeft = element.toDisplay(native$[0], native$[1]);
        var bottomRight = element.toDisplay(native$[0] + native$[2], native$[1] + native$[3]);
        return new double[] {
                topLeft[0], topLeft[1],
                bottomRight[0] - topLeft[0],
                bottomRight[1] - topLeft[1]
        };
    }

    public static int[] toScreenRect(int x, int y, int width, int height) {
        // Uses the same target choice as activeRect.
        var owner = queryTarget(class_310.method_1551().field_1755);
        return toScreenRect(owner == null ? null : owner.element.session(), x, y, width, height);
    }

    /**
     * Untracked or null sessions return the input unchanged. Flooring the top-left and ceiling the
     * bottom-right makes the result cover every partly touched pixel, with at least 1 in each
     * dimension; topLeft (10.4, 3.6) and bottomRight (20.2, 8.1) give {10, 3, 11, 6}.
     */
    public static int[] toScreenRect(@Nullable SandboxSession session, int x, int y, int width, int height) {
        var owner = targetOf(session);
        var element = owner == null ? null : owner.element;
        if (element == null) return new int[] { x, y, width, height };
        var topLeft = element.toDisplay(x, y);
        var bottomRight = element.toDisplay(x + width, y + height);
        int left = (int) Math.floor(topLeft[0]), top = (int) Math.floor(topLeft[1]);
        return new int[] { left, top,
                Math.max(1, (int) Math.ceil(bottomRight[0]) - left),
                Math.max(1, (int) Math.ceil(bottomRight[1]) - top) };
    }

    public static boolean isNativeRectVisible(int x, int y, int width, int height) {
        // Checks against the session that sessionFor picks for the current screen.
        var session = sessionFor(class_310.method_1551().field_1755);
        return isNativeRectVisible(session, x, y, width, height);
    }

    /**
     * Sessions that belong to no target count as visible.
     */
    public static boolean isNativeRectVisible(SandboxSession session, int x, int y, int width, int height) {
        var owner = targetOf(session);
        return owner == null || owner.element.isNativeRectVisible(x, y, width, height);
    }

    /** Hides slots covered by the frame or tabs of any interface drawn above them. */
    public static boolean isSlotExposed(SandboxSession session, int x, int y, int width, int height) {
        // Only targets after this one in the list can cover it. Overlap uses strict comparisons,
        // so edges that only touch do not hide the slot: a slot at {0, 0, 16, 16} next to a frame
        // starting at x = 16 stays exposed.
        var owner = targetOf(session);
        var screen = class_310.method_1551().field_1755;
        if (!visible(owner, screen) || !isNativeRectVisible(session, x, y, width, height)) return false;
        var rect = toScreenRect(session, x, y, width, height);
        for (int i = targets.indexOf(owner) + 1; i < targets.size(); i++) {
            var topTarget = targets.get(i);
            if (!visible(topTarget, screen)) continue;
            var top = topTarget.element;
            var topRect = top.displayRect();
            if (topRect != null && rect[0] < topRect[0] + topRect[2] && rect[0] + rect[2] > topRect[0]
                    && rect[1] < topRect[1] + topRect[3] && rect[1] + rect[3] > topRect[1]) return false;
            if (withTarget(topTarget, () -> tabs(top.session()).stream().anyMatch(tab ->
                    rect[0] < tab.x() + tab.width() && rect[0] + rect[2] > tab.x()
                            && rect[1] < tab.y() + TAB_HEIGHT && rect[1] + rect[3] > tab.y())))
                return false;
        }
        return true;
    }

    /** True while this session accepts user input in TRY or EXERCISE mode. */
    public static boolean isTakingInput(@Nullable SandboxSession session) {
        // targetOf returns null for a null session, so canInteract is never called on null.
        var owner = targetOf(session);
        return owner != null && owner.mode != Mode.WATCH && session.canInteract();
    }

    public static boolean mouseClicked(class_437 screen, double x, double y, int button) {
        // A click that hits a target moves keyboard focus to it even when the click goes
        // unhandled.
        var owner = hitTarget(screen, x, y); if (owner == null) return false;
        focusedTarget = owner; return withTarget(owner, () -> mouseClickedHere(screen, x, y, button));
    }

    /**
     * Priority ponder buttons win first, then left-click tabs. In editing mode the click goes to
     * the editor only for the session it owns and only outside clipped areas. Otherwise the point
     * must be inside the active rect and the session taking input. A forwarded click is consumed
     * whatever the session does with it.
     */
    private static boolean mouseClickedHere(class_437 screen, double x, double y, int button) {
        var session = sessionFor(screen);
        if (session == null || PonderUiInteractionHelper.hasPriorityPonderButtonAt(screen, x, y)) return false;
        if (button == 0 && clickTab(session, x, y)) return true;
        if (InterfaceExtensions.editing().isActive()) {
            if (!InterfaceExtensions.editing().ownsSession(session)) return false;
            if (current().clipsInputAt(x, y)) return false;
            double[] point = current().toNative(x, y);
            boolean handled = InterfaceExtensions.editing().pressed(session, point[0], point[1], button);
            if (handled) target().pressedButton = button;
            return handled;
        }
        if (!isInside(session, x, y) || !isTakingInput(session)) return false;
        double[] point = current().toNative(x, y);
        session.mouseClicked(point[0], point[1], button);
        target().pressedButton = button; target().lastDragX = x; target().lastDragY = y;
        return true;
    }

    /**
     * Prefers the target that holds this button, so a release after dragging off the interface
     * still reaches the press's target; otherwise the focused target gets it.
     */
    public static boolean mouseReleased(class_437 screen, double x, double y, int button) {
        var owner = targets.stream().filter(t -> t.pressedButton == button)
                .findFirst().orElse(focusedTarget);
        return owner != null && withTarget(owner, () -> mouseReleasedHere(screen, x, y, button));
    }

    /**
     * A release that lands off this target, or on a clipped area, is sent as (-1, -1), so the
     * session still sees the button go up. A button that does not match the held one is not
     * consumed.
     */
    private static boolean mouseReleasedHere(class_437 screen, double x, double y, int button) {
        var session = sessionFor(screen);
        if (session == null) {
            resetInput(); return false;
        }
        if (InterfaceExtensions.editing().isActive()) {
            if (!InterfaceExtensions.editing().ownsSession(session)) return false;
            target().pressedButton = -1;
            var point = hitTarget(screen, x, y) == target() && !current().clipsInputAt(x, y)
                    ? current().toNative(x, y) : new double[] {-1, -1};
            return InterfaceExtensions.editing().released(session, point[0], point[1], button);
        }
        if (target().pressedButton != button) return false;
        target().pressedButton = -1;
        var point = hitTarget(screen, x, y) == target() && !current().clipsInputAt(x, y)
                ? current().toNative(x, y) : new double[] {-1, -1};
        session.mouseReleased(point[0], point[1], button);
        return true;
    }

    public static boolean mouseScrolled(class_437 screen, double x, double y, double scrollX, double scrollY) {
        // Scrolls go only to a target under the pointer, never to the focused one.
        var owner = hitTarget(screen, x, y); return owner != null
                && withTarget(owner, () -> mouseScrolledHere(screen, x, y, scrollX, scrollY));
    }

    /**
     * Inside the rect and outside editing, the scroll is consumed even in WATCH, so wheel input
     * over an interface does not reach the ponder screen.
     */
    private static boolean mouseScrolledHere(class_437 screen, double x, double y,
                                             double scrollX, double scrollY) {
        var session = sessionFor(screen);
        if (session == null || !isInside(session, x, y) || InterfaceExtensions.editing().isActive())
            return false;
        if (isTakingInput(session)) {
            double[] point = current().toNative(x, y);
            session.mouseScrolled(point[0], point[1], scrollX, scrollY);
        }
        return true;
    }

    /**
     * The focused target gets keys while visible; otherwise the usual pointer-based choice
     * applies.
     */
    public static boolean keyPressed(class_437 screen, int key, int scanCode, int modifiers) {
        var owner = visible(focusedTarget, screen) ? focusedTarget : queryTarget(screen);
        return owner != null && withTarget(owner, () -> keyPressedHere(screen, key, scanCode, modifiers));
    }

    /**
     * Space on a ponder screen is left unhandled outside editing, so the screen keeps its own
     * space handling.
     */
    private static boolean keyPressedHere(class_437 screen, int key, int scanCode, int modifiers) {
        if (screen instanceof PonderUI && key == org.lwjgl.glfw.GLFW.GLFW_KEY_SPACE
                && !InterfaceExtensions.editing().isActive()) return false;
        var session = sessionFor(screen);
        if (session == null || InterfaceExtensions.editing().isActive()) return false;
        // Escape first pops a nested screen, then leaves TRY (which resets to the script), then
        // ends an exercise. In WATCH with nothing to pop it is not consumed.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            if (session.popScreen()) return true;
            if (mode() == Mode.TRY) { exitTry(); return true; }
            if (mode() == Mode.EXERCISE) { endExercise(); return true; }
            return false;
        }
        if (!isTakingInput(session)) return false;
        return session.keyPressed(key, scanCode, modifiers);
    }

    public static boolean charTyped(class_437 screen, char c, int modifiers) {
        var owner = visible(focusedTarget, screen) ? focusedTarget : queryTarget(screen);
        return owner != null && withTarget(owner, () -> charTypedHere(screen, c, modifiers));
    }

    /**
     * isTakingInput returns false for a null session, so charTyped is never called on null.
     */
    private static boolean charTypedHere(class_437 screen, char c, int modifiers) {
        var session = sessionFor(screen);
        return isTakingInput(session) && !InterfaceExtensions.editing().isActive()
                && session.charTyped(c, modifiers);
    }

    /** Forwards hovering only when the pointer hits the current target and no priority ponder button. */
    static boolean shouldForwardHover(PonderUI ui, int mouseX, int mouseY) {
        return !PonderUiInteractionHelper.hasPriorityPonderButtonAt(ui, mouseX, mouseY)
                && hitTarget(ui, mouseX, mouseY) == target();
    }

    /** Sends drag events from the current mouse position while a button is held. */
    static void beforeRender(SandboxSession session, int mouseX, int mouseY) {
        InterfaceExtensions.editing().applyPreview(session);
        if (InterfaceExtensions.editing().isActive()) return;
        if (target().pressedButton < 0) return;
        var mc = class_310.method_1551();
        double x = preciseMouseX(mc), y = preciseMouseY(mc);
        if (x == target().lastDragX && y == target().lastDragY) return;
        // The delta is measured in native coordinates from the last point. The last point updates
        // even when the pointer is outside the target, so re-entering does not produce one large
        // jump.
        if (hitTarget(mc.field_1755, x, y) == target() && !current().clipsInputAt(x, y)) {
            double[] point = current().toNative(x, y);
            double[] previous = current().toNative(target().lastDragX, target().lastDragY);
            session.mouseDragged(point[0], point[1], target().pressedButton,
                    point[0] - previous[0], point[1] - previous[1]);
        }
        target().lastDragX = x; target().lastDragY = y;
    }

    /**
     * Tests against activeRect with half-open bounds, so the test depends on the current scope and
     * target choice.
     */
    private static boolean isInside(SandboxSession session, double x, double y) {
        var rect = activeRect();
        return rect != null && x >= rect[0] && y >= rect[1]
                && x < rect[0] + rect[2] && y < rect[1] + rect[3];
    }

    /**
     * Clears only the resolved target's held button, and resets the editor only when the editor
     * owns that target's session.
     */
    private static void resetInput() {
        var owner = target();
        if (owner != null) owner.pressedButton = -1;
        if (owner != null && owner.element != null
                && InterfaceExtensions.editing().ownsSession(owner.element.session()))
            InterfaceExtensions.editing().resetInput();
    }

    // Window pixels → GUI pixels, with sub-pixel precision.
    static int mouseX(class_310 mc) { return (int) preciseMouseX(mc); }
    /**
     * Truncates toward zero, unlike the precise variants.
     */
    static int mouseY(class_310 mc) { return (int) preciseMouseY(mc); }

    /**
     * Scales the raw position by method_4486 over method_4480; Math.max stops a zero divisor. For
     * example, 300 * 480 / 960 gives 150.
     */
    private static double preciseMouseX(class_310 mc) {
        return mc.field_1729.method_1603() * mc.method_22683().method_4486()
                / Math.max(1, mc.method_22683().method_4480());
    }

    /**
     * Same scaling for the vertical axis, using method_4502 over method_4507.
     */
    private static double preciseMouseY(class_310 mc) {
        return mc.field_1729.method_1604() * mc.method_22683().method_4502()
                / Math.max(1, mc.method_22683().method_4507());
    }

    /**
     * Screen-space tab button. Hit tests are half-open, and the height comes from TAB_HEIGHT
     * rather than a field.
     */
    private record Tab(net.minecraft.class_2561 label, Runnable action, int x, int y, int width) {
        boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < x + width && my < y + TAB_HEIGHT;
        }
    }

    /** Tabs sit above the interface's top-right corner, laid out right to left. */
    private static java.util.List<Tab> tabs(SandboxSession session) {
        var tabs = new java.util.ArrayList<Tab>();
        var rect = activeRect();
        if (rect == null || InterfaceExtensions.editing().isActive()) return tabs;
        var labels = new java.util.ArrayList<net.minecraft.class_2561>();
        var actions = new java.util.ArrayList<Runnable>();
        switch (mode()) {
            case WATCH -> {
                if (session.canInteract() && !current().isPanel()) {
                    labels.add(net.minecraft.class_2561.method_43471("ponderer.ui.interface.try"));
                    actions.add(InterfaceHost::enterTry);
                }
            }
            case TRY -> {
                labels.add(net.minecraft.class_2561.method_43471("ponderer.ui.interface.reset"));
                actions.add(InterfaceHost::resetToScript);
                labels.add(net.minecraft.class_2561.method_43471("ponderer.ui.interface.exit"));
                actions.add(InterfaceHost::exitTry);
            }
            case EXERCISE -> {
                labels.add(net.minecraft.class_2561.method_43471("ponderer.ui.interface.skip"));
                actions.add(InterfaceHost::endExercise);
            }
        }
        var font = class_310.method_1551().field_1772;
        int right = rect[0] + rect[2], top = Math.max(0, rect[1] - TAB_HEIGHT - TAB_GAP);
        for (int i = labels.size() - 1; i >= 0; i--) {
            // Four pixels of padding on each side of the text.
            int width = font.method_27525(labels.get(i)) + 8;
            right -= width;
            tabs.add(0, new Tab(labels.get(i), actions.get(i), right, top, width));
            right -= TAB_GAP;
        }
        return tabs;
    }

    /**
     * Runs the action of the first tab under the pointer and consumes the click.
     */
    private static boolean clickTab(SandboxSession session, double x, double y) {
        for (var tab : tabs(session))
            if (tab.contains(x, y)) { tab.action().run(); return true; }
        return false;
    }

    /**
     * Pushes the pose, lifts it 400 along z and disables depth testing so tabs, banner and cursor
     * draw over the interface, then pops the pose at the end.
     */
    static void renderChrome(class_332 graphics, SandboxSession session,
                             int mouseX, int mouseY, float partialTicks) {
        var font = class_310.method_1551().field_1772;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0, 0, 400);
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        for (var tab : tabs(session)) {
            boolean hover = tab.contains(mouseX, mouseY);
            graphics.method_25294(tab.x(), tab.y(), tab.x() + tab.width(),
                    tab.y() + TAB_HEIGHT, hover ? 0xf0404058 : 0xe0101018);
            graphics.method_49601(tab.x(), tab.y(), tab.width(), TAB_HEIGHT, 0xff7a7aa0);
            graphics.method_51439(font, tab.label(), tab.x() + 4, tab.y() + 2, 0xffffff, false);
        }
        var rect = activeRect();
        net.minecraft.class_2561 banner = switch (mode()) {
            case WATCH -> null;
            case TRY -> net.minecraft.class_2561.method_43471("ponderer.ui.interface.try_notice")
                    .method_27692(net.minecraft.class_124.field_1080);
            case EXERCISE -> target().exerciseHint == null
                    ? net.minecraft.class_2561.method_43471("ponderer.ui.interface.exercise")
                            .method_27692(net.minecraft.class_124.field_1054)
                    : target().exerciseHint.method_27661().method_27692(net.minecraft.class_124.field_1054);
        };
        // The banner shares the tab row but sits at the rect's left edge, clamped to y = 0 like
        // the tabs.
        if (banner != null && rect != null) {
            int width = font.method_27525(banner) + 8;
            int x = rect[0], y = Math.max(0, rect[1] - TAB_HEIGHT - TAB_GAP);
            graphics.method_25294(x, y, x + width, y + TAB_HEIGHT, 0xe0101018);
            graphics.method_51439(font, banner, x + 4, y + 2, 0xffffff, false);
        }
        renderCursor(graphics, session, partialTicks);
        graphics.method_51448().method_22909();
    }

    /** Where the animated cursor sits this frame, in interface tree coordinates. */
    static @Nullable double[] cursorPosition(SandboxSession session, float partialTicks) {
        var owner = targetOf(session);
        var action = owner == null ? null : owner.cursorAction;
        if (action == null || owner.mode != Mode.WATCH || !action.cursor() || action.duration() <= 0)
            return null;
        var end = cursorEnd(session, action);
        var start = owner.cursorRest != null ? owner.cursorRest : center(session);
        if (end == null || start == null) return null;
        float progress = net.minecraft.class_3532.method_15363(
                net.minecraft.class_3532.method_16439(
                        partialTicks, owner.cursorPrevTick, owner.cursorTick) / action.duration(), 0, 1);
        // Drags spend 40% reaching the source and 60% carrying it to the destination; progress 0.7
        // gives ease(0.5), halfway between source and destination. Without a source point, a drag
        // moves like a plain move.
        if (action.kind() == InterfaceStepSpecs.ActionKind.DRAG) {
            var from = SessionOps.point(session, action.target());
            if (from == null) return lerp(start, end, ease(Math.min(1f, progress / 0.8f)));
            return progress < 0.4f
                    ? lerp(start, from, ease(progress / 0.4f))
                    : lerp(from, end, ease((progress - 0.4f) / 0.6f));
        }
        return lerp(start, end, ease(Math.min(1f, progress / 0.8f)));
    }

    /**
     * Drags with a destination end there; every other action ends at its target point.
     */
    private static @Nullable double[] cursorEnd(SandboxSession session,
                                                InterfaceStepSpecs.Action action) {
        return action.kind() == InterfaceStepSpecs.ActionKind.DRAG && action.to() != null
                ? SessionOps.point(session, action.to())
                : SessionOps.point(session, action.target());
    }

    /**
     * Midpoint of the GUI rectangle: {0, 0, 176, 166} gives (88, 83).
     */
    private static @Nullable double[] center(SandboxSession session) {
        var rect = session.guiRect();
        return rect == null ? null : new double[] {
                rect[0] + rect[2] / 2.0, rect[1] + rect[3] / 2.0};
    }

    private static double[] lerp(double[] a, double[] b, float t) {
        return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t};
    }

    /**
     * Smoothstep: 0 → 0, 0.25 → 0.15625, 0.5 → 0.5, 1 → 1, with zero slope at both ends.
     */
    private static float ease(float t) { return t * t * (3 - 2 * t); }

    /** A cursor arrow with a brief click ripple, drawn after interface chrome. */
    static void renderCursor(class_332 graphics, SandboxSession session, float partialTicks) {
        // Visibility is checked as a 1×1 native rect before mapping to display space, so the
        // cursor hides under clipping.
        var point = cursorPosition(session, partialTicks);
        if (point == null || !isNativeRectVisible(session, (int) point[0], (int) point[1], 1, 1)) return;
        var owner = targetOf(session);
        point = owner.element.toDisplay(point[0], point[1]);
        int x = (int) point[0], y = (int) point[1];
        if (owner.rippleTicks > 0) {
            // Radius grows as the counter falls: 6 ticks gives 2, 3 gives 8, 1 gives 12.
            int radius = 2 + (6 - owner.rippleTicks) * 2;
            graphics.method_49601(x - radius, y - radius, radius * 2, radius * 2, 0xa0ffffff);
        }
        // A white arrow with a dark rim, carved from scanlines (no image asset).
        for (int row = 0; row < 10; row++) {
            // Row widths grow by one every two rows and are then capped: row 0 gives 1, row 4
            // gives 3, row 9 gives min(9, 6) / 2 + 1 = 4. Each rim row is widened by one pixel on
            // every side.
            int length = Math.min(row, 10 - row / 2) / 2 + 1;
            graphics.method_25294(x - 1, y + row - 1, x + length + 1, y + row + 1, 0xff202020);
        }
        for (int row = 0; row < 9; row++) {
            // The fill is one step narrower than the rim, so row 0 has width 0 and draws nothing,
            // leaving the rim visible at the tip.
            int length = Math.min(row, 9 - row / 2) / 2;
            graphics.method_25294(x, y + row, x + length, y + row + 1, 0xffffffff);
        }
    }

    // ================= Slot binding drag & drop =================

    /** Abandons an in-flight slot drag. */
    public static void cancelSlotDrag() {
        InterfaceExtensions.editing().cancelDrag();
    }

    /** Draws the slot binding currently being dragged. */
    static void renderDraggedBinding(class_332 graphics, int mouseX, int mouseY) {
        InterfaceExtensions.editing().renderDragged(graphics, mouseX, mouseY);
    }
}
