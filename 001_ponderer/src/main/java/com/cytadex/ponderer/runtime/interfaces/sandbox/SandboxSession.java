/*
 * Builds and drives one isolated copy of a container interface so it can be shown and used inside
 * a scene without touching the real game. open() validates the client world and the sandbox
 * guards, picks a far origin, creates the sandbox level, player and game mode, then places the
 * target block and opens the interface through OpenPlanner, recording a fidelity tier and a
 * reason. Afterwards the rendering, tick and input entry points each go through dispatch, which
 * enters a SandboxScope and converts any throw into a fidelity drop instead of an exception.
 * Screens live on a stack whose last entry receives all calls. destroy() removes them and clears
 * the level, player, game mode and menu references.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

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
import net.minecraft.class_2811;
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

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * The sandbox container session: one opened client-side container, its
 * {@link SandboxLevel}/{@link SandboxPlayer}/menu, the {@link SandboxTripwire},
 * and the screen/input/close lifecycle hooks. Every lifecycle call runs inside
 * a {@link SandboxScope} for this session.
 *
 * <p>A session starts at {@link Fidelity#SCHEMATIC} and becomes
 * {@link Fidelity#INTERACTIVE} once its interface opened. A later throw drops
 * it to {@link Fidelity#READ_ONLY} (input stops, rendering continues); a throw
 * while opening or rendering drops it back to {@link Fidelity#SCHEMATIC}.
 */
public final class SandboxSession {
	private static final Logger LOGGER = LogUtils.getLogger();
	/** How long a transient notice floats below the panel. */
	private static final int NOTICE_MILLIS = 3000;

	private final InterfaceDescriptor descriptor;
	private final net.minecraft.class_310 mc;
	private final SandboxTripwire tripwire = new SandboxTripwire();
	private final SandboxInputRenderer inputRenderer = new SandboxInputRenderer();
	/**
	 * Messages passed to report(). When opening yields nothing, build() uses the last one as the
	 * failure reason.
	 */
	private final List<String> reports = new ArrayList<>();
	/**
	 * Outbound packet counts keyed by the packet's simple class name, incremented by onOutbound.
	 */
	private final Map<String, Integer> outbound = new LinkedHashMap<>();
	/**
	 * Screen stack: index 0 is the root set by initScreen, and the last entry is what
	 * currentScreen() returns.
	 */
	private final List<class_437> screens = new ArrayList<>();
	/**
	 * Leftover stacks that returnToInventory could not fit into the sandbox player's inventory.
	 */
	private final List<class_1799> overflow = new ArrayList<>();

	private @Nullable SandboxLevel level;
	private @Nullable SandboxPlayer player;
	private @Nullable class_636 gameMode;
	private @Nullable class_5455 registries;
	/**
	 * Stays at this default until build() finds an origin; afterwards it holds that origin.
	 */
	private class_2338 targetPos = class_2338.field_10980;
	private class_1934 gameType = class_1934.field_9215;
	private @Nullable class_1703 menu;
	private @Nullable OpenPlanner.Strategy strategy;

	/**
	 * Starts at SCHEMATIC. build() promotes it, dispatch lowers it on throws, and render and input
	 * paths branch on it.
	 */
	private Fidelity fidelity = Fidelity.SCHEMATIC;
	private @Nullable String fidelityReason;
	/**
	 * Offset added to 101 by nextWindowId; it cycles through 0..26.
	 */
	private int windowCounter;
	private boolean capturing;
	/**
	 * The screen offered while capturing is true. captureScreen reads it and then clears it.
	 */
	private @Nullable class_437 captured;
	private boolean destroyed;
	private int closeRequests;
	private @Nullable class_2561 notice;
	/**
	 * Time value from method_658 after which the current notice stops drawing.
	 */
	private long noticeUntil;

	/**
	 * Private; sessions are created only through open().
	 */
	private SandboxSession(InterfaceDescriptor descriptor) {
		this.descriptor = descriptor;
		this.mc = class_310.method_1551();
	}

	/**
	 * Never throws for build problems: any Throwable from build() is logged and turned into a
	 * SCHEMATIC session with the reason, so callers always get a session back. The elapsed
	 * method_648 difference is divided by 1000 and logged as microseconds, together with the tier
	 * and strategy id ("none" if nothing opened).
	 */
	public static SandboxSession open(InterfaceDescriptor descriptor, @Nullable PonderLevel sceneLevel) {
		RuntimeFeatures.requireInterfaces("SandboxSession.java");
		SandboxSession session = new SandboxSession(descriptor);
		long start = class_156.method_648();
		try {
			session.build(sceneLevel);
		} catch (Throwable t) {
			LOGGER.warn("[Ponderer] Interface sandbox failed to build {}", descriptor, t);
			session.fail("build failed: " + t);
		}
		long micros = (class_156.method_648() - start) / 1000L;
		LOGGER.info("[Ponderer] Interface sandbox {} -> {} via {} in {} us{}",
				descriptor, session.fidelity.tier(),
				session.strategy == null ? "none" : session.strategy.id,
				micros, session.fidelityReason == null ? "" : " (" + session.fidelityReason + ")");
		return session;
	}

	/**
	 * Every early exit calls fail() and leaves fidelity SCHEMATIC with a reason. Level, player and
	 * game mode are created before the "open" dispatch because dispatch returns its fallback
	 * without running the call while player is null.
	 */
	private void build(@Nullable PonderLevel sceneLevel) {
		class_638 realLevel = this.mc.field_1687;
		class_634 listener = this.mc.method_1562();
		if (realLevel == null || listener == null || this.mc.field_1724 == null) {
			fail("no client world");
			return;
		}
		// Both guards must be live before anything is built; the message records each guard's
		// state for the placeholder.
		if (!SandboxNetworkFirewall.isLive() || !SandboxScreenGate.isLive()) {
			fail("sandbox guards not active (firewall=" + SandboxNetworkFirewall.isLive()
					+ ", screen gate=" + SandboxScreenGate.isLive() + ")");
			return;
		}
		class_2338 origin = SandboxCoordinates.pickOrigin(realLevel);
		if (origin == null) {
			fail("no unloaded far chunk available for the sandbox origin");
			return;
		}
		this.targetPos = origin;
		this.registries = realLevel.method_30349();
		this.gameType = ContextApplier.gameType(this.descriptor);
		this.level = new SandboxLevel(realLevel);
		// Maps the descriptor's lookup origin onto the chosen far origin for the sandbox level.
		this.level.setLookupOrigin(this.descriptor.lookupOrigin, origin);
		this.player = new SandboxPlayer(this.mc, realLevel, listener, this, this.level);
		this.gameMode = new class_636(this.mc, listener);

		// Order matters: player context first, then the target block (an unplaceable target aborts
		// with null), then context blocks, then the strategy. A throw here takes the "open" branch
		// of dispatch, which fails the session and yields null.
		var opened = dispatch("open", () -> {
			ContextApplier.applyPlayer(this, this.descriptor, origin);
			if (!placeTarget(sceneLevel, origin)) {
				return null;
			}
			ContextApplier.placeContextBlocks(this, this.descriptor, origin);
			return OpenPlanner.open(this, this.descriptor);
		}, null);
		// Code run during open may have destroyed the session. Then nothing else is set, and the
		// session is not promoted.
		if (this.destroyed) {
			return;
		}
		if (opened == null) {
			fail(this.reports.isEmpty() ? "no strategy could open this interface" : this.reports.get(this.reports.size() - 1));
			return;
		}
		this.strategy = opened.strategy();
		this.menu = opened.menu();
		// Only a SCHEMATIC session is promoted. A reached strategy still counts as opened even
		// when it returned no menu.
		if (this.fidelity == Fidelity.SCHEMATIC) {
			this.fidelity = Fidelity.INTERACTIVE;
		}
		if (this.menu != null) {
			// The menu is put on the player before applying state. A throw in the "state" phase
			// degrades the session to read-only rather than failing it.
			this.player.field_7512 = this.menu;
			dispatch("state", () -> {
				StateApplier.apply(this, this.descriptor, this.menu);
				return null;
			}, null);
		}
	}

	/**
	 * Returning false aborts the open and leaves a report explaining why. Target kinds other than
	 * BLOCK and SCENE_BLOCK place nothing and still let the open proceed.
	 */
	private boolean placeTarget(@Nullable PonderLevel sceneLevel, class_2338 origin) {
		switch (this.descriptor.targetKind) {
			case BLOCK -> {
				class_2680 state = ContextApplier.resolveState(this.descriptor.block, this.descriptor.blockProperties);
				if (state == null) {
					report("unknown block " + this.descriptor.block);
					return false;
				}
				class_2487 tag = ContextApplier.blockEntityTag(this, this.descriptor.nbt, this.descriptor);
				ContextApplier.placeBlock(this, origin, state, tag);
				applyUpdateTag(origin);
				return true;
			}
			case SCENE_BLOCK -> {
				if (sceneLevel == null || this.descriptor.scenePos == null) {
					report("scene_block target without a scene position");
					return false;
				}
				// Copies the block state and, when present, the block entity data from the scene's
				// level into the sandbox at the origin; without a block entity the tag passed on
				// is null.
				class_2338 scenePos = new class_2338(
						this.descriptor.scenePos[0], this.descriptor.scenePos[1], this.descriptor.scenePos[2]);
				class_2680 state = sceneLevel.method_8320(scenePos);
				class_2586 blockEntity = sceneLevel.method_8321(scenePos);
				class_2487 tag = blockEntity == null ? null : blockEntity.method_38242(registries());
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
	 * Runs after placement so the block entity already exists. It is skipped silently when there
	 * is no update tag, no block entity at pos, or blockEntityTag returns null.
	 */
	private void applyUpdateTag(class_2338 pos) {
		if (this.descriptor.updateTag == null) {
			return;
		}
		class_2586 blockEntity = level().method_8321(pos);
		class_2487 tag = ContextApplier.blockEntityTag(this, this.descriptor.updateTag, this.descriptor);
		if (blockEntity != null && tag != null) {
			blockEntity.method_58690(tag, registries());
		}
	}

	/** Initialises the root screen and makes it the only one on the stack; returns a reason on failure. */
	@Nullable
	String initScreen(class_437 screen) {
		// The stack is replaced only after method_49589 and method_25423 return, so an init that
		// throws leaves the previous stack intact and yields a reason.
		try {
			int width = this.mc.method_22683().method_4486();
			int height = this.mc.method_22683().method_4502();
			screen.method_49589();
			screen.method_25423(this.mc, width, height);
			this.screens.clear();
			this.screens.add(screen);
			return null;
		} catch (Throwable t) {
			return "screen init threw " + t;
		}
	}

	/**
	 * Runs one lifecycle call inside a delegation scope. A throw while opening
	 * or rendering fails the session; any other throw drops it to read-only.
	 * Either way {@code fallback} is returned.
	 */
	public <T> T dispatch(String phase, Supplier<T> call, T fallback) {
		// A destroyed or not-yet-built session never runs the call and just returns fallback.
		if (this.destroyed || this.player == null) {
			return fallback;
		}
		// The scope closes before the catch block runs, so fail and degradeToReadOnly execute
		// outside the sandbox scope.
		try (SandboxScope ignored = SandboxScope.enter(this)) {
			class_437 screen = currentScreen();
			if (screen != null && screen.method_25399() != null
					&& InterfaceExclusions.isExcluded(screen.method_25399(), screen)) {
				// Excluded widgets must not keep the focus.
				screen.method_25395(null);
			}
			return call.get();
		} catch (Throwable t) {
			LOGGER.warn("[Ponderer] Interface sandbox '{}' threw during {}", describe(), phase, t);
			// Phases are compared by literal string, so callers must pass exactly "render" or
			// "open" for the fail path; every other phase name degrades.
			if ("render".equals(phase) || "open".equals(phase)) {
				// A container whose render dies is not worth animating; an
				// open that threw mid-handshake must not enable interaction.
				fail(phase + " threw " + t);
			} else {
				degradeToReadOnly(phase + " threw " + t);
			}
			return fallback;
		}
	}

	/**
	 * Runs an action that may push screens: a screen offered via
	 * {@link #offerScreen} during the action is captured instead of stacked,
	 * and returned.
	 */
	@Nullable
	class_437 captureScreen(Runnable action) {
		this.capturing = true;
		this.captured = null;
		try {
			action.run();
		} finally {
			this.capturing = false;
		}
		class_437 result = this.captured;
		this.captured = null;
		return result;
	}

	// ---- lifecycle forwarding ----

	public void render(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
		class_437 screen = currentScreen();
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			renderPlaceholder(graphics);
			return;
		}
		int width = this.mc.method_22683().method_4486();
		int height = this.mc.method_22683().method_4502();
		this.dispatch("render", () -> {
			if (screen.field_22789 != width || screen.field_22790 != height) {
				screen.method_25410(this.mc, width, height);
			}
			screen.method_25394(graphics, mouseX, mouseY, partialTicks);
			return null;
		}, null);
		if (this.fidelity == Fidelity.SCHEMATIC) {
			return; // a throw during render already dropped to the placeholder
		}
		renderNotice(graphics);
	}

	/**
	 * Ticks continue in READ_ONLY, matching render; only SCHEMATIC or no screen skips the tick.
	 */
	public void tick() {
		class_437 screen = currentScreen();
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			return;
		}
		this.dispatch("tick", () -> {
			screen.method_25393();
			return null;
		}, null);
	}

	/**
	 * source and destination are {x, y, w, h}. The source area of the rendered screen is drawn
	 * into the destination area on the caller's graphics at depth 200.
	 */
	public void renderPanel(class_332 graphics, int mouseX, int mouseY, float partialTicks, int[] source, int[] destination) {
		class_437 screen = currentScreen();
		if (screen == null || fidelity == Fidelity.SCHEMATIC) {
			// Placeholder path maps source onto destination: translate to the destination, scale
			// by the size ratio, then shift by minus the source origin. Example: source
			// {10,20,100,50}, destination {0,0,200,100} scales by 2 and sends point (10,20) to
			// (0,0).
			graphics.method_51448().method_22903();
			graphics.method_51448().method_46416(destination[0], destination[1], 200.0F);
			graphics.method_51448().method_22905((float) destination[2] / source[2], (float) destination[3] / source[3], 1.0F);
			graphics.method_51448().method_46416(-source[0], -source[1], 0.0F);
			renderPlaceholder(graphics);
			graphics.method_51448().method_22909();
			return;
		}
		graphics.method_51452();
		net.minecraft.class_6367 texture = this.dispatch("render", () -> {
			int width = this.mc.method_22683().method_4486();
			int height = this.mc.method_22683().method_4502();
			if (screen.field_22789 != width || screen.field_22790 != height) {
				screen.method_25410(this.mc, width, height);
			}
			return this.inputRenderer.renderPanel(this.mc, screen, mouseX, mouseY, partialTicks,
					g -> InterfaceSlotOverlayRenderer.render(g, screen));
		}, null);
		// A null texture means the render threw or produced nothing. Neither the quad nor the
		// notice is drawn this frame.
		if (texture == null) {
			return;
		}
		// Source coordinates are in GUI units; multiplying by guiScale gives texture pixels.
		// Example: x 10, width 100, scale 2, texture width 800 gives u0 0.025 and u1 0.275.
		double guiScale = this.mc.method_22683().method_4495();
		float u0 = (float) (source[0] * guiScale / texture.field_1482);
		float u1 = (float) ((source[0] + source[2]) * guiScale / texture.field_1482);
		// V is flipped because the texture's rows run bottom-up. Example: y 20, height 50, scale
		// 2, texture height 600 gives v0 about 0.933 and v1 about 0.767.
		float v0 = 1.0F - (float) (source[1] * guiScale / texture.field_1481);
		float v1 = 1.0F - (float) ((source[1] + source[3]) * guiScale / texture.field_1481);
		Matrix4f pose = graphics.method_51448().method_23760().method_23761();
		int x = destination[0];
		int y = destination[1];
		int w = destination[2];
		int h = destination[3];
		com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.class_757::method_34542);
		com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture.method_30277());
		com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
		com.mojang.blaze3d.systems.RenderSystem.enableBlend();
		com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
		net.minecraft.class_287 buffer = net.minecraft.class_289.method_1348().method_60827(
				net.minecraft.class_293.class_5596.field_27382, net.minecraft.class_290.field_1585);
		// Quad vertices go bottom-left, bottom-right, top-right, top-left, so the lower
		// destination edge gets v1.
		buffer.method_22918(pose, x, y + h, 200.0F).method_22913(u0, v1);
		buffer.method_22918(pose, x + w, y + h, 200.0F).method_22913(u1, v1);
		buffer.method_22918(pose, x + w, y, 200.0F).method_22913(u1, v0);
		buffer.method_22918(pose, x, y, 200.0F).method_22913(u0, v0);
		net.minecraft.class_286.method_43433(buffer.method_60800());
		renderNotice(graphics, destination);
	}

	public boolean mouseClicked(double x, double y, int button) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		// afterInput runs even when dispatch returned the false fallback after a throw.
		return afterInput(this.dispatch("mouseClicked", () -> screen.method_25402(x, y, button), false));
	}

	/**
	 * Unlike the input handlers this needs no canInteract, so READ_ONLY sessions can still answer
	 * pixel queries.
	 */
	@Nullable
	public int[] connectedPanelPixels(int[] source, int x, int y) {
		class_437 screen = currentScreen();
		if (screen == null || this.destroyed || this.fidelity == Fidelity.SCHEMATIC) {
			return null;
		}
		return this.dispatch("select panel pixels", () ->
				this.inputRenderer.connectedPixels(this.mc, screen, source, x, y), null);
	}

	/** Synthesizes a click: a mouse move, a render pass, then press and release if the screen is still on top. */
	void click(double x, double y, int button) {
		// Requires only a non-SCHEMATIC session, not canInteract. The screen is re-checked after
		// the move and after the render pass, because either may push or pop a screen; press and
		// release then go only to the original screen.
		class_437 screen = currentScreen();
		if (screen == null || this.fidelity == Fidelity.SCHEMATIC) {
			return;
		}
		this.dispatch("interface_action", () -> {
			int width = this.mc.method_22683().method_4486();
			int height = this.mc.method_22683().method_4502();
			if (screen.field_22789 != width || screen.field_22790 != height) {
				screen.method_25410(this.mc, width, height);
			}
			screen.method_16014(x, y);
			if (currentScreen() != screen) {
				return null;
			}
			this.inputRenderer.render(this.mc, screen, x, y);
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
		return afterInput(this.dispatch("mouseReleased", () -> screen.method_25406(x, y, button), false));
	}

	public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return afterInput(this.dispatch("mouseDragged", () -> screen.method_25403(x, y, button, dx, dy), false));
	}

	/**
	 * Scroll and character input skip afterInput, so they do not trigger a crafting update.
	 */
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		class_437 screen = currentScreen();
		return screen != null && canInteract()
				&& this.dispatch("mouseScrolled", () -> screen.method_25401(x, y, scrollX, scrollY), false);
	}

	public boolean keyPressed(int key, int scanCode, int modifiers) {
		class_437 screen = currentScreen();
		if (screen == null || !canInteract()) {
			return false;
		}
		return afterInput(this.dispatch("keyPressed", () -> screen.method_25404(key, scanCode, modifiers), false));
	}

	public boolean charTyped(char c, int modifiers) {
		class_437 screen = currentScreen();
		return screen != null && canInteract()
				&& this.dispatch("charTyped", () -> screen.method_25400(c, modifiers), false);
	}

	/** Updates the crafting state after mouse or keyboard input. */
	private boolean afterInput(boolean handled) {
		SessionOps.updateCrafting(this);
		return handled;
	}

	/** Pops the topmost nested screen, if any; the root panel screen is never popped. */
	public boolean popScreen() {
		if (this.screens.size() <= 1) {
			return false;
		}
		class_437 top = this.screens.remove(this.screens.size() - 1);
		this.dispatch("removed", () -> {
			top.method_25432();
			return null;
		}, null);
		if (this.player != null && !this.screens.isEmpty()) {
			class_437 below = this.screens.get(this.screens.size() - 1);
			class_1703 restored = below instanceof class_3936<?> access ? access.method_17577() : this.menu;
			if (restored != null) {
				this.player.field_7512 = restored;
			}
		}
		return true;
	}

	/**
	 * Removes every sandbox-owned screen, topmost first, and drops all
	 * client-side references held by the session.
	 */
	public void destroy(String reason) {
		if (this.destroyed) {
			return;
		}
		List<class_437> toRemove = new ArrayList<>(this.screens);
		for (int i = toRemove.size() - 1; i >= 0; i--) {
			class_437 screen = toRemove.get(i);
			this.dispatch("removed", () -> {
				screen.method_25432();
				return null;
			}, null);
		}
		this.destroyed = true;
		this.inputRenderer.close();
		this.screens.clear();
		this.menu = null;
		this.level = null;
		this.player = null;
		this.gameMode = null;
		LOGGER.debug("[Ponderer] Interface sandbox {} destroyed: {}", this.descriptor, reason);
	}

	// ---- menu/package-facing methods ----

	/** Counts a close request and, unless capturing, pops the topmost nested screen. */
	void requestClose(String source) {
		this.closeRequests++;
		if (!this.capturing) {
			popScreen();
		}
	}

	/**
	 * Outside capture the screen is stacked on top. An init failure is only reported, and the
	 * stack stays unchanged.
	 */
	void offerScreen(class_437 screen) {
		if (this.capturing) {
			this.captured = screen;
			return;
		}
		String rejection = initNested(screen);
		if (rejection != null) {
			report("nested screen rejected: " + rejection);
		}
	}

	/** Initialises and stacks a nested screen; returns a reason when its initialisation threw. */
	@Nullable
	private String initNested(class_437 screen) {
		try {
			screen.method_49589();
			screen.method_25423(this.mc, this.mc.method_22683().method_4486(), this.mc.method_22683().method_4502());
			this.screens.add(screen);
			if (screen instanceof class_3936<?> access && this.player != null) {
				this.player.field_7512 = access.method_17577();
			}
			return null;
		} catch (Throwable t) {
			return t.toString();
		}
	}

	/** Puts a stack back into the player's inventory; whatever does not fit is kept in the overflow list. */
	void returnToInventory(class_1799 stack) {
		// Empty stacks and a missing player are ignored. Any non-empty remainder after method_7394
		// is recorded as a copy in overflow.
		if (stack.method_7960() || this.player == null) {
			return;
		}
		this.player.method_31548().method_7394(stack);
		if (!stack.method_7960()) {
			this.overflow.add(stack.method_7972());
		}
	}

	/**
	 * A new notice replaces the previous one and restarts the NOTICE_MILLIS window.
	 */
	void notice(class_2561 message) {
		this.notice = message;
		this.noticeUntil = class_156.method_658() + NOTICE_MILLIS;
	}

	/** Counts an outbound packet and applies menu button clicks for sandbox windows locally. */
	void onOutbound(class_2596<?> packet) {
		// Every packet is counted, including those that are then ignored.
		this.outbound.merge(packet.getClass().getSimpleName(), 1, Integer::sum);
		if (packet instanceof class_2811 button && this.player != null) {
			class_1703 currentMenu = this.player.field_7512;
			// Handled only when the packet's window id matches the player's current menu and is an
			// id the firewall marks as a sandbox window. It is also skipped when method_7325 is
			// true or method_7597 rejects the player.
			if (currentMenu != null && currentMenu.field_7763 == button.comp_2649()
					&& SandboxNetworkFirewall.isSandboxWindowId(button.comp_2649())) {
				if (this.player.method_7325() || !currentMenu.method_7597(this.player)) {
					return;
				}
				// onButtonClick owns its own state mutation and change detection;
				// broadcastChanges re-synchronises the client widget mirror.
				if (currentMenu.method_7604(this.player, button.comp_2650())) {
					currentMenu.method_7623();
				}
			}
		}
	}

	/**
	 * Only INTERACTIVE moves to READ_ONLY, so the first degrade reason is kept and a SCHEMATIC
	 * session is never raised by this call.
	 */
	public void degradeToReadOnly(String reason) {
		if (this.fidelity == Fidelity.INTERACTIVE) {
			this.fidelity = Fidelity.READ_ONLY;
			this.fidelityReason = reason;
			LOGGER.warn("[Ponderer] Interface sandbox {} is now read-only: {}", this.descriptor, reason);
		}
	}

	/**
	 * Unconditional: drops any tier, including INTERACTIVE and READ_ONLY, back to SCHEMATIC and
	 * overwrites the reason.
	 */
	private void fail(String reason) {
		this.fidelity = Fidelity.SCHEMATIC;
		this.fidelityReason = reason;
	}

	void report(String message) {
		this.reports.add(message);
		LOGGER.debug("[Ponderer] Interface sandbox {}: {}", this.descriptor, message);
	}

	/**
	 * Returns ids 101 through 127 in rotation: the first call gives 101, the 27th gives 127, and
	 * the 28th wraps back to 101.
	 */
	int nextWindowId() {
		SandboxNetworkFirewall.markWindowIssued();
		int id = 101 + this.windowCounter;
		this.windowCounter = (this.windowCounter + 1) % 27;
		return id;
	}

	// ---- queries ----

	public boolean canInteract() {
		return !this.destroyed && this.fidelity == Fidelity.INTERACTIVE
				&& this.descriptor.interaction == InterfaceDescriptor.Interaction.TRY
				&& SandboxNetworkFirewall.isLive()
				&& SandboxScreenGate.isLive();
	}

	public @Nullable class_437 currentScreen() {
		// Returns null after destroy even though the list is also cleared, because removal hooks
		// run before the clear.
		return this.destroyed || this.screens.isEmpty() ? null : this.screens.get(this.screens.size() - 1);
	}

	/** {x,y,w,h} of the live container area, or of the placeholder. */
	public @Nullable int[] guiRect() {
		class_437 screen = currentScreen();
		if (screen == null || this.fidelity == Fidelity.SCHEMATIC) {
			return placeholderRect();
		}
		int width = this.mc.method_22683().method_4486();
		int height = this.mc.method_22683().method_4502();
		if (screen.field_22789 != width || screen.field_22790 != height) {
			this.dispatch("resize", () -> {
				screen.method_25410(this.mc, width, height);
				return null;
			}, null);
			if (this.fidelity == Fidelity.SCHEMATIC) {
				return placeholderRect();
			}
		}
		int[] rect = InterfacePlatform.get().containerRect(screen);
		return rect != null && rect[2] > 0 && rect[3] > 0
				? rect : new int[]{0, 0, Math.max(1, screen.field_22789), Math.max(1, screen.field_22790)};
	}

	/** Panel render bounds resolved from {@link #guiRect()}, which is also the fallback. */
	public int[] panelBounds() {
		int[] nativeRect = guiRect();
		class_437 screen = currentScreen();
		return screen == null || this.fidelity == Fidelity.SCHEMATIC
				? nativeRect
				: this.dispatch("panel bounds", () -> PanelRenderBounds.resolve(screen, nativeRect), nativeRect);
	}

	public boolean isDestroyed() {
		return this.destroyed;
	}

	public Fidelity fidelity() {
		return this.fidelity;
	}

	public @Nullable String fidelityReason() {
		return this.fidelityReason;
	}

	public @Nullable String strategyId() {
		return this.strategy == null ? null : this.strategy.id;
	}

	public @Nullable class_1703 menu() {
		return this.menu;
	}

	public InterfaceDescriptor descriptor() {
		return this.descriptor;
	}

	/**
	 * Returns copies so callers cannot change the session's own collections.
	 */
	public List<String> reports() {
		return List.copyOf(this.reports);
	}

	public Map<String, Integer> outboundCounts() {
		return Map.copyOf(this.outbound);
	}

	public int closeRequests() {
		return this.closeRequests;
	}

	public class_2338 targetPos() {
		return this.targetPos;
	}

	public class_1934 gameType() {
		return this.gameType;
	}

	public SandboxTripwire tripwire() {
		return this.tripwire;
	}

	/**
	 * The level, player, game mode and registries accessors throw before build() has set the value
	 * and after destroy() has cleared it (registries are never cleared).
	 */
	public SandboxLevel level() {
		if (this.level == null) {
			throw new IllegalStateException("sandbox session has no level");
		}
		return this.level;
	}

	public SandboxPlayer player() {
		if (this.player == null) {
			throw new IllegalStateException("sandbox session has no player");
		}
		return this.player;
	}

	class_636 gameMode() {
		if (this.gameMode == null) {
			throw new IllegalStateException("sandbox session has no game mode");
		}
		return this.gameMode;
	}

	public class_5455 registries() {
		if (this.registries == null) {
			throw new IllegalStateException("sandbox session has no registries");
		}
		return this.registries;
	}

	public String describe() {
		return this.descriptor + " " + this.fidelity.tier();
	}

	/**
	 * A fixed 200 by 64 box centred on the window. Example: a 480 by 270 window gives {140, 103,
	 * 200, 64}.
	 */
	private int[] placeholderRect() {
		int width = 200;
		int height = 64;
		int guiW = this.mc.method_22683().method_4486();
		int guiH = this.mc.method_22683().method_4502();
		return new int[]{(guiW - width) / 2, (guiH - height) / 2, width, height};
	}

	private void renderPlaceholder(class_332 graphics) {
		int[] rect = placeholderRect();
		class_327 font = this.mc.field_1772;
		// One-pixel border drawn first, then the panel fill inside it.
		graphics.method_25294(rect[0] - 1, rect[1] - 1, rect[0] + rect[2] + 1, rect[1] + rect[3] + 1, 0xFF5A5A5A);
		graphics.method_25294(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], 0xF0101018);
		graphics.method_51439(font, class_2561.method_43471("ponderer.ui.show_interface.unavailable")
				.method_27692(class_124.field_1065), rect[0] + 6, rect[1] + 6, 0xFFFFFF, false);
		// Falls back to the descriptor text when no reason was recorded.
		String reason = this.fidelityReason == null ? this.descriptor.toString() : this.fidelityReason;
		List<class_5481> lines = font.method_1728(class_2561.method_43470(reason), rect[2] - 12);
		int y = rect[1] + 20;
		// The reason is wrapped to the box width minus 12, and lines stop before one would cross 2
		// pixels above the box's bottom edge.
		for (int i = 0; i < lines.size() && y + font.field_2000 <= rect[1] + rect[3] - 2; i++) {
			graphics.method_51430(font, lines.get(i), rect[0] + 6, y, 0xB0B0B0, false);
			y += font.field_2000 + 1;
		}
	}

	private void renderNotice(class_332 graphics) {
		renderNotice(graphics, guiRect());
	}

	private void renderNotice(class_332 graphics, @Nullable int[] rect) {
		// Nothing is drawn once the time passes noticeUntil, or when no rect is available.
		if (this.notice == null || class_156.method_658() > this.noticeUntil || rect == null) {
			return;
		}
		class_327 font = this.mc.field_1772;
		// The box is the text width plus 8, centred under the rect and 4 pixels below it. Depth
		// 300 keeps it above the panel quad drawn at 200.
		int width = font.method_27525(this.notice) + 8;
		int x = rect[0] + (rect[2] - width) / 2;
		int y = rect[1] + rect[3] + 4;
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(0.0F, 0.0F, 300.0F);
		graphics.method_25294(x, y, x + width, y + font.field_2000 + 4, 0xE0101018);
		graphics.method_51439(font, this.notice, x + 4, y + 2, 0xFFFFFF, false);
		graphics.method_51448().method_22909();
	}

}
