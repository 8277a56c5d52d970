package com.cytadex.ponderer.interfaces.sandbox;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2596;
import net.minecraft.class_2811;
import net.minecraft.class_2813;
import net.minecraft.class_2815;
import net.minecraft.class_2840;

import org.slf4j.Logger;

/**
 * Safety firewall under the active simulated local player.
 *
 * <p>While a sandbox scope is active, every packet sent from the render thread is intercepted and
 * handed to the session. Outside that, container packets whose window id lies in the sandbox-owned
 * range are dropped; all other packets pass.</p>
 */
public final class SandboxNetworkFirewall {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Inclusive container-id range owned by the sandbox. */
    public static final int WINDOW_ID_MIN = 101;
    /**
     * There are 27 ids, 101 through 127, both inclusive.
     */
    public static final int WINDOW_ID_MAX = 127;

    /**
     * Volatile because the flag may be read from threads other than the one that sets it.
     */
    private static volatile boolean live;

    /** Sandbox-originated packets intercepted before reaching the real connection. */
    private static final AtomicLong INTERCEPTED = new AtomicLong();
    /** Sandbox-range container packets discarded outside a sandbox scope. */
    private static final AtomicLong TAINT_DROPS = new AtomicLong();

    private SandboxNetworkFirewall() {}

    public static void markLive() {
        live = true;
    }

    public static boolean isLive() {
        return live;
    }

    /** Returns true when the packet must not reach the network. */
    public static boolean shouldBlock(class_2596<?> packet) {
        // Only render-thread packets count as the sandbox's. A packet from another thread during a
        // scope falls through to the container-id check.
        if (SandboxScope.isActive() && RenderSystem.isOnRenderThread()) {
            INTERCEPTED.incrementAndGet();
            SandboxSession session = SandboxScope.activeSession();
            // A packet is blocked even when no session is attached, so nothing escapes during a
            // scope.
            if (session != null) {
                session.onOutbound(packet);
            }
            return true;
        }
        // This catches container packets left over from the sandbox and sent after the scope
        // closed.
        if (isTaintedContainerPacket(packet)) {
            TAINT_DROPS.incrementAndGet();
            LOGGER.warn("[Ponderer] Dropped deferred sandbox packet {} outside sandbox scope",
                    packet.getClass().getSimpleName());
            return true;
        }
        return false;
    }

    /** Whether a window id belongs to the simulated container rather than a real one. */
    public static boolean isSandboxWindowId(int windowId) {
        return windowId >= WINDOW_ID_MIN && windowId <= WINDOW_ID_MAX;
    }

    /** True only for a container packet whose id names the sandbox-owned range. */
    public static boolean isTaintedContainerPacket(class_2596<?> packet) {
        int windowId;
        if (packet instanceof class_2813 click) {
            windowId = click.method_12194();
        } else if (packet instanceof class_2815 close) {
            windowId = close.method_36168();
        } else if (packet instanceof class_2811 button) {
            windowId = button.method_12187();
        } else if (packet instanceof class_2840 recipe) {
            windowId = recipe.method_12318();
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
