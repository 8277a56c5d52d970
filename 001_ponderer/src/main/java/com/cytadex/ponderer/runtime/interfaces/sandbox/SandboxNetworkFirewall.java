package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2596;
import net.minecraft.class_2811;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_2840;
import net.minecraft.class_8875;

import org.slf4j.Logger;

/**
 * Keeps sandbox packets off the wire: while a sandbox scope is active on the render
 * thread every outbound packet is dropped, and once a sandbox window has been issued
 * container packets addressed to a sandbox window id are dropped as well.
 */
public final class SandboxNetworkFirewall {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Range of window ids used by sandbox containers. */
    public static final int WINDOW_ID_MIN = 101;
    public static final int WINDOW_ID_MAX = 127;

    /**
     * Set by markLive and never cleared here. shouldBlock does not read it.
     */
    private static volatile boolean live;

    /**
     * Set once a sandbox window has been issued and never cleared; from then on any
     * container packet carrying a sandbox window id is dropped.
     */
    private static volatile boolean windowIssued;

    private static final AtomicLong INTERCEPTED = new AtomicLong();
    private static final AtomicLong TAINT_DROPS = new AtomicLong();

    private SandboxNetworkFirewall() {
    }

    public static void markLive() {
        live = true;
    }

    public static boolean isLive() {
        return live;
    }

    /** Marks that a sandbox window has been issued (see {@link #windowIssued}). */
    static void markWindowIssued() {
        windowIssued = true;
    }

    /**
     * Returns true when the packet must be dropped: either it was sent inside an active
     * sandbox scope, or it is a container packet addressed to a sandbox window.
     */
    public static boolean shouldBlock(class_2596<?> packet) {
        // Both conditions must hold. A packet sent from another thread while a scope is active is
        // not dropped by this branch.
        if (SandboxScope.isActive() && RenderSystem.isOnRenderThread()) {
            INTERCEPTED.incrementAndGet();
            SandboxSession session = SandboxScope.activeSession();
            if (session != null) {
                // The session sees the packet before it is dropped.
                session.onOutbound(packet);
            }
            return true;
        }
        // windowIssued is never cleared, so even real container packets using ids 101..127 are
        // dropped from then on.
        if (windowIssued && isTaintedContainerPacket(packet)) {
            TAINT_DROPS.incrementAndGet();
            LOGGER.warn("[Ponderer] Dropped deferred sandbox packet {} outside sandbox scope",
                packet.getClass().getSimpleName());
            return true;
        }
        return false;
    }

    /** True for window ids between {@link #WINDOW_ID_MIN} and {@link #WINDOW_ID_MAX}. */
    public static boolean isSandboxWindowId(int id) {
        // Inclusive on both ends: 27 ids.
        return id >= WINDOW_ID_MIN && id <= WINDOW_ID_MAX;
    }

    /** A container packet whose window id lies in the sandbox range. */
    public static boolean isTaintedContainerPacket(class_2596<?> packet) {
        int windowId;
        if (packet instanceof class_2813 click) {
            windowId = click.method_12194();
        } else if (packet instanceof class_2815 close) {
            windowId = close.method_36168();
        } else if (packet instanceof class_2811 button) {
            windowId = button.comp_2649();
        } else if (packet instanceof class_2840 autofill) {
            windowId = autofill.method_12318();
        } else if (packet instanceof class_8875 slot) {
            windowId = slot.comp_1999();
        } else {
            return false;
        }
        return isSandboxWindowId(windowId);
    }

    public static long interceptedCount() {
        return INTERCEPTED.get();
    }

    public static long taintDropCount() {
        return TAINT_DROPS.get();
    }
}
