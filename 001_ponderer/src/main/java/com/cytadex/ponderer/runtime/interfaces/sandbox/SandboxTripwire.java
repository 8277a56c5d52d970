package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Guards the real client state while a sandbox session runs: the host screen
 * and the real player's menu, inventory, cursor stack, experience and
 * abilities are snapshotted, and any diff is treated as a violation: it is
 * logged and the session is degraded to read-only (via
 * {@link SandboxSession#degradeToReadOnly}).
 *
 * <p>Menu identity + state id + cursor stack + an inventory change counter cover
 * the menu side; experience/abilities catch local writes the menu snapshot misses.
 */
public final class SandboxTripwire {
    private static final Logger LOGGER = LogUtils.getLogger();

    @Nullable
    private AbstractContainerMenu menu;
    private int menuStateId;
    private int inventoryTimesChanged;
    private ItemStack carried = ItemStack.EMPTY;
    private int experienceLevel;
    private boolean instabuild;
    private boolean mayBuild;
    @Nullable
    private Screen screen;
    private boolean armed;
    private int violations;

    /** Snapshot the player's real state (its player may be absent outside a world). */
    void arm(@Nullable LocalPlayer realPlayer, @Nullable Screen hostScreen) {
        this.screen = hostScreen;
        // Only a present player arms the player checks. Without one, verify compares the host
        // screen alone.
        this.armed = realPlayer != null;
        if (realPlayer == null) {
            return;
        }
        this.menu = realPlayer.containerMenu;
        this.menuStateId = menu == null ? 0 : menu.getStateId();
        this.inventoryTimesChanged = realPlayer.getInventory().getTimesChanged();
        // Copied so that later changes to the live cursor stack cannot alter the snapshot that
        // verify compares against.
        this.carried = menu == null ? ItemStack.EMPTY : menu.getCarried().copy();
        this.experienceLevel = realPlayer.experienceLevel;
        this.instabuild = realPlayer.getAbilities().instabuild;
        this.mayBuild = realPlayer.getAbilities().mayBuild;
    }

    /**
     * Diff the real player against the last snapshot; any change is a violation.
     * Disarms afterwards, so the next check needs a fresh {@link #arm}.
     */
    void verify(SandboxSession session, @Nullable LocalPlayer realPlayer, @Nullable Screen hostScreen) {
        String violation = null;
        // Screen identity is checked even when unarmed. After a verify, screen is null, so a
        // verify without a fresh arm flags any non-null host screen.
        if (hostScreen != screen) {
            violation = "host screen replaced by " + (hostScreen == null ? "null" : hostScreen.getClass().getName());
        } else if (armed && realPlayer != null) {
            AbstractContainerMenu current = realPlayer.containerMenu;
            // Reference comparison: an equal but different menu instance still counts as replaced.
            if (current != menu) {
                violation = "real containerMenu replaced";
            } else if (current != null && current.getStateId() != menuStateId) {
                violation = "real containerMenu stateId changed";
            } else if (realPlayer.getInventory().getTimesChanged() != inventoryTimesChanged) {
                violation = "real inventory changed";
            } else if (current != null && !ItemStack.matches(current.getCarried(), carried)) {
                violation = "real cursor stack changed";
            } else if (realPlayer.experienceLevel != experienceLevel) {
                violation = "real experience changed";
            } else if (realPlayer.getAbilities().instabuild != instabuild
                    || realPlayer.getAbilities().mayBuild != mayBuild) {
                violation = "real abilities changed";
            }
        }
        // Drop stale references between checks.
        this.menu = null;
        this.screen = null;
        this.carried = ItemStack.EMPTY;
        // Cleared whether or not a violation was found, so every verify must be preceded by its
        // own arm.
        this.armed = false;
        if (violation != null) {
            // Cumulative over the tripwire's lifetime. Nothing here resets it.
            violations++;
            LOGGER.warn("[Ponderer] Interface sandbox tripwire: {} ({})", violation, session.describe());
            session.degradeToReadOnly("tripwire: " + violation);
        }
    }

    public int violations() {
        return violations;
    }
}
