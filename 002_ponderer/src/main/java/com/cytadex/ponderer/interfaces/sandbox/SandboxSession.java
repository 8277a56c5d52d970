/*
 * Hosts one sandboxed interface for a screen's lifetime. open builds a private level, player and
 * game mode around a far origin taken from the real client level, places the target block and asks
 * OpenPlanner for a strategy and menu; if any build step fails, fidelity stays or becomes
 * SCHEMATIC and render draws a placeholder box. Render, tick and input callbacks go through
 * dispatch, which returns the fallback once destroyed and turns a throwable into fail or
 * degradeToReadOnly depending on the phase. Screens form a stack whose last entry is
 * currentScreen, and player.field_7512 follows the menu of whichever screen is on top. destroy
 * ends the session, and later dispatches do nothing.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.platform.InterfacePlatform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3936;
import net.minecraft.class_437;
import net.minecraft.class_5455;
import net.minecraft.class_5481;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;

import org.slf4j.Logger;

/**
 * Owns one sandboxed interface for its whole screen lifetime.
 *
 * <p>Screen callbacks go through {@link #dispatch(String, Supplier, Object)}, which enters the
 * {@link SandboxScope} and turns any throwable into a downgrade instead of crashing the Ponder screen.
 */
public final class SandboxSession {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * How long a message passed to notice stays drawn, added to class_156.method_658 to set
	 * noticeUntil.
	 */
	private static final int NOTICE_MILLIS = 3000;

	private final InterfaceDescriptor descriptor;
	private final class_310 mc;

	private final SandboxTripwire tripwire = new SandboxTripwire();
	private final SandboxInputRenderer inputRenderer = new SandboxInputRenderer();
	/**
	 * Messages from report in arrival order; build uses the last one as the fail reason when no
	 * strategy opens the interface.
	 */
	private final List<String> reports = new ArrayList<>();
	/**
	 * Per-class packet counts keyed by simple class name, filled by onOutbound.
	 */
	private final Map<String, Integer> outbound = new LinkedHashMap<>();
	/**
	 * Screen stack: index 0 is the root set by initScreen, nested screens are appended by
	 * initNested, and popScreen never removes the root.
	 */
	private final List<class_437> screens = new ArrayList<>();
	/**
	 * Copies of stacks that returnToInventory could not fully place in the sandbox player's
	 * inventory.
	 */
	private final List<class_1799> overflow = new ArrayList<>();

	private @Nullable SandboxLevel level;
	private @Nullable SandboxPlayer player;
	private @Nullable class_636 gameMode;
	private @Nullable class_5455 registries;
	/**
	 * Keeps this default until build picks a sandbox origin, so targetPos is only meaningful after
	 * a successful build.
	 */
	private class_2338 targetPos = class_2338.field_10980;
	private class_1934 gameType = class_1934.field_9215;

	private @Nullable class_1703 menu;
	private @Nullable OpenPlanner.Strategy strategy;

	/**
	 * Starts as SCHEMATIC; only build promotes it to INTERACTIVE, and afterwards fail and
	 * degradeToReadOnly can only lower it.
	 */
	private Fidelity fidelity = Fidelity.SCHEMATIC;
	private @Nullable String fidelityReason;
	/**
	 * Cycles through 0..26 in nextWindowId.
	 */
	private int windowCounter;
	/**
	 * While true, offerScreen stores the offered screen in captured instead of pushing it, and
	 * requestClose does not pop.
	 */
	private boolean capturing;
	private @Nullable class_437 captured;
	private boolean destroyed;
	/**
	 * Counted on every requestClose, including ones during capture that pop nothing.
	 */
	private int closeRequests;
	private @Nullable class_2561 notice;
	private long noticeUntil;

	private SandboxSession(InterfaceDescriptor descriptor) {
		this.descriptor = descriptor;
		this.mc = class_310.method_1551();
	}

	/** Build a session; never throws - failures produce a placeholder-rendering session. */
	public static SandboxSession open(InterfaceDescriptor descriptor, @Nullable PonderLevel sceneLevel) {
		SandboxSession session = new SandboxSession(descriptor);
		long start = class_156.method_648();
		// Anything build throws is caught here, so open returns a session in every case; fail
		// leaves it SCHEMATIC with the throwable as the reason shown by the placeholder.
		try {
			session.build(sceneLevel);
		} catch (Throwable t) {
			LOGGER.warn("[Ponderer] Interface sandbox failed to build {}", descriptor, t);
			session.fail("build failed: " + t);
		}
		// The method_648 difference is divided by 1000 and logged as microseconds.
		long micros = (class_156.method_648() - start) / 1000;
		LOGGER.info("[Ponderer] Interface sandbox {} -> {} via {} in {} us{}", descriptor, session.fidelity.tier(),
				session.strategy == null ? "none" : session.strategy.id, micros,
				session.fidelityReason == null ? "" : " (" + session.fidelityReason + ")");
		return session;
	}

	/**
	 * Level, player and game mode must exist before the first dispatch, because dispatch returns
	 * its fallback while player is null.
	 */
	private void build(@Nullable PonderLevel sceneLevel) {
		class_638 realLevel = mc.field_1687;
		class_634 listener = mc.method_1562();
		if (realLevel == null || listener == null || mc.field_1724 == null) {
			fail("no client world");
			return;
		}

		// pickOrigin returns null when it finds no usable far chunk; the session then stays
		// SCHEMATIC.
		class_2338 origin = SandboxCoordinates.pickOrigin(realLevel);
		if (origin == null) {
			fail("no unloaded far chunk available for the sandbox origin");
			return;
		}
		targetPos = origin;
		registries = realLevel.method_30349();
		gameType = ContextApplier.gameType(descriptor);

		level = new SandboxLevel(realLevel);
		level.setLookupOrigin(descriptor.lookupOrigin, origin);
		player = new SandboxPlayer(mc, realLevel, listener, this, level);
		gameMode = new class_636(mc, listener);

		// Runs inside the sandbox scope under phase "open", so a throw calls fail. The lambda
		// returns null when placeTarget reported a problem, and the last report becomes the
		// failure reason below.
		OpenPlanner.Opened opened = dispatch("open", () -> {
			ContextApplier.applyPlayer(this, descriptor, origin);
			if (!placeTarget(sceneLevel, origin)) {
				return null;
			}
			ContextApplier.placeContextBlocks(this, descriptor, origin);
			return OpenPlanner.open(this, descriptor);
		}, null);
		if (destroyed) {
			return; // the session was destroyed while opening
		}
		if (opened == null) {
			// For example, an unresolvable block leaves "unknown block X" as the last report and
			// as the fidelityReason.
			fail(reports.isEmpty() ? "no strategy could open this interface" : reports.get(reports.size() - 1));
			return;
		}

		strategy = opened.strategy();
		menu = opened.menu();
		// Promote only after opening succeeds and before the state and guard checks, since
		// degradeToReadOnly acts only on INTERACTIVE sessions.
		if (fidelity == Fidelity.SCHEMATIC) {
			fidelity = Fidelity.INTERACTIVE;
		}
		if (menu != null) {
			// The player's menu is set before StateApplier runs. A throw during phase "state" only
			// lowers fidelity to READ_ONLY, because dispatch fails outright only for "render" and
			// "open".
			player.field_7512 = menu;
			// The local pins the menu opened here, so the state step uses it even if the field is
			// reassigned during the call.
			class_1703 openedMenu = menu;
			dispatch("state", () -> {
				StateApplier.apply(this, descriptor, openedMenu);
				return null;
			}, null);
		}

		// Missing guards degrade to read-only instead of failing.
		if (!SandboxNetworkFirewall.isLive() || !SandboxScreenGate.isLive()) {
			degradeToReadOnly("sandbox guards not active (firewall=" + SandboxNetworkFirewall.isLive()
					+ ", screen gate=" + SandboxScreenGate.isLive() + ")");
		}
	}

	/**
	 * BLOCK resolves the state from the descriptor; SCENE_BLOCK copies the state and any block
	 * entity data from the scene level at scenePos; any other kind places nothing and succeeds. A
	 * false return always comes with a report.
	 */
	private boolean placeTarget(@Nullable PonderLevel sceneLevel, class_2338 origin) {
		switch (descriptor.targetKind) {
			case BLOCK -> {
				class_2680 state = ContextApplier.resolveState(descriptor.block, descriptor.blockProperties);
				if (state == null) {
					report("unknown block " + descriptor.block);
					return false;
				}
				class_2487 tag = ContextApplier.blockEntityTag(this, descriptor.nbt, descriptor);
				ContextApplier.placeBlock(this, origin, state, tag);
				applyUpdateTag(origin);
				return true;
			}
			case SCENE_BLOCK -> {
				if (sceneLevel == null || descriptor.scenePos == null) {
					report("scene_block target without a scene position");
					return false;
				}
				class_2338 scenePos = new class_2338(descriptor.scenePos[0], descriptor.scenePos[1], descriptor.scenePos[2]);
				class_2680 state = sceneLevel.method_8320(scenePos);
				class_2586 sceneBlockEntity = sceneLevel.method_8321(scenePos);
				// A scene position without a block entity is placed with a null tag.
				class_2487 tag = sceneBlockEntity == null ? null : sceneBlockEntity.method_38242();
				ContextApplier.placeBlock(this, origin, state, tag);
				applyUpdateTag(origin);
				return true;
			}
			default -> {
				return true;
			}
		}
	}

	/**
	 * Runs after placeBlock so the block entity at pos exists. It does nothing when the descriptor
	 * has no updateTag, when no block entity is present, or when the tag resolves to null.
	 */
	private void applyUpdateTag(class_2338 pos) {
		if (descriptor.updateTag == null) {
			return;
		}
		class_2586 blockEntity = level().method_8321(pos);
		class_2487 tag = ContextApplier.blockEntityTag(this, descriptor.updateTag, descriptor);
		if (blockEntity != null && tag != null) {
			blockEntity.method_11014(tag);
		}
	}

	/**
	 * Initialise the root screen the way vanilla does, replacing the session stack.
	 * Returns an error message, or null on success.
	 */
	@Nullable String initScreen(class_437 screen) {
		// The stack is cleared only after both init calls return. If either throws, the previous
		// stack stays and the message goes back to the caller.
		try {
			int width = mc.method_22683().method_4486();
			int height = mc.method_22683().method_4502();
			screen.method_49589();
			screen.method_25423(mc, width, height);
			screens.clear();
			screens.add(screen);
			return null;
		} catch (Throwable t) {
			return "screen init threw " + t;
		}
	}

	/** Run {@code call} inside the sandbox scope. No-op when destroyed. */
	public <T> T dispatch(String phase, Supplier<T> call, T fallback) {
		// Every scope entered here is closed by try-with-resources, even when the call throws.
		// Example: a throw during "tick" turns INTERACTIVE into READ_ONLY, so ticking goes on; a
		// throw during "render" sets SCHEMATIC, so the next render draws the placeholder.
		if (destroyed || player == null) {
			return fallback;
		}
		try (SandboxScope ignored = SandboxScope.enter(this)) {
			return call.get();
		} catch (Throwable t) {
			LOGGER.warn("[Ponderer] Interface sandbox '{}' threw during {}", describe(), phase, t);
			// Render/open failures drop to the placeholder; other phases degrade to read-only.
			if ("render".equals(phase) || "open".equals(phase)) {
				fail(phase + " threw " + t);
			} else {
				degradeToReadOnly(phase + " threw " + t);
			}
			return fallback;
		}
	}

	/** Runs {@code action} and returns the screen offered during it, if any. */
	@Nullable class_437 captureScreen(Runnable action) {
		// captured is reset before the action so an earlier capture cannot leak. finally clears
		// capturing even if the action throws, so offerScreen returns to pushing nested screens.
		capturing = true;
		captured = null;
		try {
			action.run();
		} finally {
			capturing = false;
		}
		class_437 result = captured;
		captured = null;
		return result;
	}

	public void render(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
		class_437 screen = currentScreen();
		// READ_ONLY sessions still render the live screen; only SCHEMATIC or an empty stack fall
		// back to the placeholder.
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			renderPlaceholder(graphics);
			return;
		}
		int width = mc.method_22683().method_4486();
		int height = mc.method_22683().method_4502();
		dispatch("render", () -> {
			// If the window size has changed since the screen was set up, method_25410 runs first
			// so layout matches the current size.
			if (screen.field_22789 != width || screen.field_22790 != height) {
				screen.method_25410(mc, width, height);
			}
			screen.method_25394(graphics, mouseX, mouseY, partialTicks);
			return null;
		}, null);
		if (fidelity == Fidelity.SCHEMATIC) {
			return; // the render failed; skip the notice
		}
		renderNotice(graphics);
	}

	public void tick() {
		class_437 screen = currentScreen();
		// Ticking needs only a non-SCHEMATIC session, so READ_ONLY screens keep ticking while
		// their input is refused by canInteract.
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			return;
		}
		dispatch("tick", () -> {
			screen.method_25393();
			return null;
		}, null);
	}

	public boolean mouseClicked(double x, double y, int button) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		// Click, release, drag and key press go through afterInput to refresh crafting; scroll and
		// typed characters return without it.
		return afterInput(dispatch("mouseClicked", () -> screen.method_25402(x, y, button), false));
	}

	/** Scripted click: move the cursor, render the input overlay, then press and release. */
	void click(double x, double y, int button) {
		class_437 screen = currentScreen();
		// Unlike mouseClicked, this checks fidelity but not canInteract, so scripted clicks also
		// run on READ_ONLY sessions. A throw under "interface_action" downgrades rather than
		// fails.
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			return;
		}
		dispatch("interface_action", () -> {
			int width = mc.method_22683().method_4486();
			int height = mc.method_22683().method_4502();
			if (screen.field_22789 != width || screen.field_22790 != height) {
				screen.method_25410(mc, width, height);
			}
			screen.method_16014(x, y);
			// Any step can replace the current screen, so identity is checked again before the
			// overlay and before the press, and the rest is skipped if the screen changed.
			if (currentScreen() != screen) {
				return null;
			}
			inputRenderer.render(mc, screen, x, y);
			if (currentScreen() == screen) {
				screen.method_25402(x, y, button);
				screen.method_25406(x, y, button);
			}
			return null;
		}, null);
	}

	public boolean mouseReleased(double x, double y, int button) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return afterInput(dispatch("mouseReleased", () -> screen.method_25406(x, y, button), false));
	}

	public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return afterInput(dispatch("mouseDragged", () -> screen.method_25403(x, y, button, dx, dy), false));
	}

	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return dispatch("mouseScrolled", () -> screen.method_25401(x, y, scrollY), false);
	}

	public boolean keyPressed(int key, int scanCode, int modifiers) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return afterInput(dispatch("keyPressed", () -> screen.method_25404(key, scanCode, modifiers), false));
	}

	public boolean charTyped(char chr, int modifiers) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return dispatch("charTyped", () -> screen.method_25400(chr, modifiers), false);
	}

	private boolean afterInput(boolean handled) {
		SessionOps.updateCrafting(this);
		return handled;
	}

	/** Pops the top nested screen; returns {@code false} for the root screen. */
	public boolean popScreen() {
		// Removes only nested screens. After the removed callback, player.field_7512 points to the
		// menu of the screen now on top if it exposes one through class_3936, else to the session
		// menu, and stays as it was when both are null.
		if (screens.size() <= 1) {
			return false;
		}
		class_437 top = screens.remove(screens.size() - 1);
		dispatch("removed", () -> {
			top.method_25432();
			return null;
		}, null);
		if (player != null && !screens.isEmpty()) {
			class_437 below = screens.get(screens.size() - 1);
			class_1703 restored = below instanceof class_3936<?> access ? access.method_17577() : menu;
			if (restored != null) {
				player.field_7512 = restored;
			}
		}
		return true;
	}

	public void destroy(String reason) {
		// Repeat calls do nothing. The stack is copied because removed callbacks may pop screens,
		// and callbacks run top to bottom while destroyed is still false so that dispatch lets
		// them through.
		if (destroyed) {
			return;
		}
		// Dispatch removed() while still live, then release everything.
		List<class_437> toRemove = new ArrayList<>(screens);
		for (int i = toRemove.size() - 1; i >= 0; i--) {
			class_437 screen = toRemove.get(i);
			dispatch("removed", () -> {
				screen.method_25432();
				return null;
			}, null);
		}
		// From here on dispatch returns fallbacks and currentScreen returns null; level(),
		// player() and gameMode() throw.
		destroyed = true;
		inputRenderer.close();
		screens.clear();
		menu = null;
		level = null;
		player = null;
		gameMode = null;
		LOGGER.debug("[Ponderer] Interface sandbox {} destroyed: {}", descriptor, reason);
	}

	void requestClose(String source) {
		closeRequests++;
		// During capture the offered screen is not on the stack, so closing must not pop a live
		// screen.
		if (!capturing) {
			popScreen();
		}
	}

	void offerScreen(class_437 screen) {
		if (capturing) {
			captured = screen;
			return;
		}
		// A nested GUI opened from a live screen: init it on the session stack.
		String rejection = initNested(screen);
		if (rejection != null) {
			report("nested screen rejected: " + rejection);
		}
	}

	/**
	 * The screen is pushed only if both init calls succeed; the player's menu switches when the
	 * new screen exposes one through class_3936. Any throwable comes back as its text.
	 */
	private @Nullable String initNested(class_437 screen) {
		try {
			screen.method_49589();
			screen.method_25423(mc, mc.method_22683().method_4486(), mc.method_22683().method_4502());
			screens.add(screen);
			if (screen instanceof class_3936<?> access && player != null) {
				player.field_7512 = access.method_17577();
			}
			return null;
		} catch (Throwable t) {
			return t.toString();
		}
	}

	void returnToInventory(class_1799 stack) {
		if (stack.method_7960() || player == null) {
			return;
		}
		player.method_31548().method_7394(stack);
		// If the stack is still not empty after method_7394, a copy of what is left goes into
		// overflow.
		if (!stack.method_7960()) {
			overflow.add(stack.method_7972());
		}
	}

	void notice(class_2561 message) {
		notice = message;
		// Replaces any earlier notice and restarts the timer, so the latest message shows for
		// NOTICE_MILLIS.
		noticeUntil = class_156.method_658() + NOTICE_MILLIS;
	}

	void onOutbound(class_2596<?> packet) {
		// Example: two packets of the same class give that name a count of 2.
		outbound.merge(packet.getClass().getSimpleName(), 1, Integer::sum);
	}

	/** Interactive -> read-only downgrade; never upgrade. */
	public void degradeToReadOnly(String reason) {
		// SCHEMATIC and READ_ONLY sessions are left as they are, so the first downgrade reason is
		// kept.
		if (fidelity == Fidelity.INTERACTIVE) {
			fidelity = Fidelity.READ_ONLY;
			fidelityReason = reason;
			LOGGER.warn("[Ponderer] Interface sandbox {} is now read-only: {}", descriptor, reason);
		}
	}

	private void fail(String reason) {
		// Has no guard: it overwrites the reason each time and can lower an INTERACTIVE or
		// READ_ONLY session.
		fidelity = Fidelity.SCHEMATIC;
		fidelityReason = reason;
	}

	void report(String message) {
		reports.add(message);
		LOGGER.debug("[Ponderer] Interface sandbox {}: {}", descriptor, message);
	}

	int nextWindowId() {
		// Ids run 101..127 and wrap: the 27th call returns 127 and the 28th returns 101 again.
		int id = 101 + windowCounter;
		windowCounter = (windowCounter + 1) % 27;
		return id;
	}

	// Accessors.

	public boolean canInteract() {
		// Needs every condition at once: live, INTERACTIVE, a TRY descriptor, and both the
		// firewall and screen gate active.
		return !destroyed
				&& fidelity == Fidelity.INTERACTIVE
				&& descriptor.interaction == InterfaceDescriptor.Interaction.TRY
				&& SandboxNetworkFirewall.isLive()
				&& SandboxScreenGate.isLive();
	}

	public @Nullable class_437 currentScreen() {
		return !destroyed && !screens.isEmpty() ? screens.get(screens.size() - 1) : null;
	}

	/** Rect of the current container, screen or placeholder, in GUI-scaled coordinates. */
	public @Nullable int[] guiRect() {
		class_437 screen = currentScreen();
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			return placeholderRect();
		}
		int[] container = InterfacePlatform.get().containerRect(screen);
		// When the platform reports no container rectangle, the whole screen is used, starting at
		// 0,0.
		return container != null ? container : new int[] { 0, 0, screen.field_22789, screen.field_22790 };
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	public Fidelity fidelity() {
		return fidelity;
	}

	public @Nullable String fidelityReason() {
		return fidelityReason;
	}

	public @Nullable String strategyId() {
		return strategy == null ? null : strategy.id;
	}

	public @Nullable class_1703 menu() {
		return menu;
	}

	public InterfaceDescriptor descriptor() {
		return descriptor;
	}

	public List<String> reports() {
		// Callers get snapshots, so later reports or packets do not change lists or maps already
		// returned.
		return List.copyOf(reports);
	}

	public Map<String, Integer> outboundCounts() {
		return Map.copyOf(outbound);
	}

	public int closeRequests() {
		return closeRequests;
	}

	public class_2338 targetPos() {
		return targetPos;
	}

	public class_1934 gameType() {
		return gameType;
	}

	public SandboxTripwire tripwire() {
		return tripwire;
	}

	public SandboxLevel level() {
		// Throws before a successful build or after destroy, when the field is null.
		if (level == null) {
			throw new IllegalStateException("sandbox session has no level");
		}
		return level;
	}

	public SandboxPlayer player() {
		if (player == null) {
			throw new IllegalStateException("sandbox session has no player");
		}
		return player;
	}

	class_636 gameMode() {
		if (gameMode == null) {
			throw new IllegalStateException("sandbox session has no game mode");
		}
		return gameMode;
	}

	public class_5455 registries() {
		if (registries == null) {
			throw new IllegalStateException("sandbox session has no registries");
		}
		return registries;
	}

	public String describe() {
		return descriptor + " " + fidelity.tier();
	}

	private int[] placeholderRect() {
		// A 200x64 box centred in the GUI: with guiW 480 and guiH 270 it sits at x 140, y 103.
		int width = 200;
		int height = 64;
		int guiW = mc.method_22683().method_4486();
		int guiH = mc.method_22683().method_4502();
		return new int[] { (guiW - width) / 2, (guiH - height) / 2, width, height };
	}

	private void renderPlaceholder(class_332 graphics) {
		int[] rect = placeholderRect();
		class_327 font = mc.field_1772;
		graphics.method_25294(rect[0] - 1, rect[1] - 1, rect[0] + rect[2] + 1, rect[1] + rect[3] + 1, 0xFF5A5A5A);
		graphics.method_25294(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], 0xF0101018);
		graphics.method_51439(font, class_2561.method_43471("ponderer.ui.show_interface.unavailable")
				.method_27692(class_124.field_1065), rect[0] + 6, rect[1] + 6, 0xFFFFFF, false);
		String reason = fidelityReason == null ? descriptor.toString() : fidelityReason;
		List<class_5481> lines =
				font.method_1728(class_2561.method_43470(reason), rect[2] - 12);
		int y = rect[1] + 20;
		// Wrapped reason lines start 20 below the top and stop before crossing bottom-2. With a
		// line height of 9 they start at offsets 20, 30, 40 and 50; a fifth would end at 69, past
		// 62, so at most four show.
		for (int i = 0; i < lines.size() && y + font.field_2000 <= rect[1] + rect[3] - 2; i++) {
			graphics.method_51430(font, lines.get(i), rect[0] + 6, y, 0xB0B0B0, false);
			y += font.field_2000 + 1;
		}
	}

	private void renderNotice(class_332 graphics) {
		// The notice is drawn only until noticeUntil; after that it is skipped but not cleared.
		if (notice == null || class_156.method_658() > noticeUntil) {
			return;
		}
		int[] rect = guiRect();
		if (rect == null) {
			return;
		}
		class_327 font = mc.field_1772;
		int width = font.method_27525(notice) + 8;
		// Centred under the gui rectangle, 4 below it, with 4 of padding each side of the text
		// width.
		int x = rect[0] + (rect[2] - width) / 2;
		int y = rect[1] + rect[3] + 4;
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(0.0F, 0.0F, 300.0F);
		graphics.method_25294(x, y, x + width, y + font.field_2000 + 4, 0xE0101018);
		graphics.method_51439(font, notice, x + 4, y + 2, 0xFFFFFF, false);
		graphics.method_51448().method_22909();
	}
}
