/*
 * Connects NeoForge's client event bus to InterfaceHost. register adds Pre-phase listeners for
 * mouse press, mouse release, scroll and key press, plus one Post client-tick listener. Each input
 * listener forwards the screen with the event's pointer or key data, and the host's boolean reply
 * decides whether the event is cancelled.
 */
package com.cytadex.ponderer.neoforge.interfaces;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeInterfaceEvents {
    private NeoForgeInterfaceEvents() {}

    /**
     * Each call adds another full set of listeners to the bus, including another tick listener, so
     * repeated calls would tick the host more than once per client tick.
     */
    public static void register() {
        // Only PonderUI screens route input through InterfaceHost. When the host reports an event
        // as consumed, the event is cancelled, so the screen's own handler is skipped.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonPressed.Pre event) -> {
            if (event.getScreen() instanceof PonderUI
                    && InterfaceHost.mouseClicked(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton()))
                event.setCanceled(true);
        });
        NeoForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonReleased.Pre event) -> {
            if (event.getScreen() instanceof PonderUI
                    && InterfaceHost.mouseReleased(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton()))
                event.setCanceled(true);
        });
        // Both scroll deltas go through, horizontal first, in the order mouseScrolled takes them.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.MouseScrolled.Pre event) -> {
            if (event.getScreen() instanceof PonderUI
                    && InterfaceHost.mouseScrolled(event.getScreen(), event.getMouseX(), event.getMouseY(),
                            event.getScrollDeltaX(), event.getScrollDeltaY()))
                event.setCanceled(true);
        });
        // Key code, scan code and modifier bits pass through unchanged.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> {
            if (event.getScreen() instanceof PonderUI
                    && InterfaceHost.keyPressed(event.getScreen(), event.getKeyCode(), event.getScanCode(), event.getModifiers()))
                event.setCanceled(true);
        });
        // Runs on every client tick, whichever screen is open.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> InterfaceHost.tick());
    }
}
