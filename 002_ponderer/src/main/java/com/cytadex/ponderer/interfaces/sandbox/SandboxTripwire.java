/*
 * Guards the real player against sandbox calls. arm records the host screen and, when a player is
 * given, its open menu, that menu's state id, the inventory change counter, a copy of the carried
 * stack, the experience level and two ability flags. verify compares the live values with that
 * snapshot, clears it, and on a mismatch logs it, increments violations and asks the session to
 * degrade to read-only. Each verify needs a fresh arm before it.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_437;
import net.minecraft.class_746;

import org.slf4j.Logger;

/**
 * Snapshot of the real client's state, taken before a sandboxed call and verified after it.
 * Divergence means a sandbox escaped its boundary: the fact is logged, counted, and the
 * session is downgraded to read-only.
 */
public final class SandboxTripwire {
	private static final Logger LOGGER = LogUtils.getLogger();

	private @Nullable class_1703 menu;
	private int menuStateId;
	private int inventoryTimesChanged;
	private class_1799 carried = class_1799.field_8037;
	private int experienceLevel;
	private boolean instabuild;
	private boolean mayBuild;
	private @Nullable class_437 screen;
	private boolean armed;
	/**
	 * Running total over all arm/verify pairs; never reset.
	 */
	private int violations;

	void arm(@Nullable class_746 player, @Nullable class_437 hostScreen) {
		this.screen = hostScreen;
		// With no player, only the host screen is compared in verify.
		this.armed = player != null;
		if (player == null) {
			return;
		}
		this.menu = player.field_7512;
		this.menuStateId = menu == null ? 0 : menu.method_37421();
		this.inventoryTimesChanged = player.method_31548().method_7364();
		// A copy is stored so that later changes to the live carried stack still show up as a
		// difference.
		this.carried = menu == null ? class_1799.field_8037 : menu.method_34255().method_7972();
		this.experienceLevel = player.field_7520;
		this.instabuild = player.method_31549().field_7477;
		this.mayBuild = player.method_31549().field_7476;
	}

	void verify(SandboxSession session, @Nullable class_746 player, @Nullable class_437 hostScreen) {
		String violation = null;
		// The host screen is compared even when unarmed. Checks run in order and only the first
		// mismatch is named: a replaced menu plus a changed inventory reports only "real
		// containerMenu replaced".
		if (hostScreen != screen) {
			violation = "host screen replaced by " + (hostScreen == null ? "null" : hostScreen.getClass().getName());
		} else if (armed && player != null) {
			class_1703 current = player.field_7512;
			if (current != menu) {
				violation = "real containerMenu replaced";
			} else if (current != null && current.method_37421() != menuStateId) {
				violation = "real containerMenu stateId changed";
			} else if (player.method_31548().method_7364() != inventoryTimesChanged) {
				violation = "real inventory changed";
			} else if (current != null && !class_1799.method_7973(current.method_34255(), carried)) {
				violation = "real cursor stack changed";
			} else if (player.field_7520 != experienceLevel) {
				violation = "real experience changed";
			} else if (player.method_31549().field_7477 != instabuild
					|| player.method_31549().field_7476 != mayBuild) {
				violation = "real abilities changed";
			}
		}
		// The snapshot is cleared, so a verify without a new arm compares the host screen with
		// null and flags any non-null screen.
		menu = null;
		screen = null;
		carried = class_1799.field_8037;
		armed = false;
		if (violation != null) {
			violations++;
			LOGGER.warn("[Ponderer] Interface sandbox tripwire: {} ({})", violation, session.describe());
			session.degradeToReadOnly("tripwire: " + violation);
		}
	}

	public int violations() {
		return violations;
	}
}
