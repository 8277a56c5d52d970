/*
 * Routes input on Ponder screens, and every client tick, to InterfaceHost. After any screen
 * initializes, only PonderUI instances get listeners for mouse click, release, scroll and key
 * press. Each listener returns the negation of the host's result, so when the host reports an
 * event as handled, the event is blocked from the screen. A separate end-of-tick listener calls
 * InterfaceHost.tick whatever screen is open. Each call to register adds another full set of
 * listeners.
 */
package com.cytadex.ponderer.fabric.interfaces;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

public final class FabricInterfaceEvents {
    private FabricInterfaceEvents() {}

    public static void register() {
        ScreenEvents.AFTER_INIT.register((ScreenEvents.AfterInit) (client, screen, width, height) -> {
            if (!(screen instanceof PonderUI)) return;
            ScreenMouseEvents.allowMouseClick(screen).register((ScreenMouseEvents.AllowMouseClick)
                    (s, x, y, button) -> !InterfaceHost.mouseClicked(s, x, y, button));
            ScreenMouseEvents.allowMouseRelease(screen).register((ScreenMouseEvents.AllowMouseRelease)
                    (s, x, y, button) -> !InterfaceHost.mouseReleased(s, x, y, button));
            ScreenMouseEvents.allowMouseScroll(screen).register((ScreenMouseEvents.AllowMouseScroll)
                    (s, x, y, horizontal, vertical) -> !InterfaceHost.mouseScrolled(s, x, y, horizontal, vertical));
            ScreenKeyboardEvents.allowKeyPress(screen).register((ScreenKeyboardEvents.AllowKeyPress)
                    (s, key, scanCode, modifiers) -> !InterfaceHost.keyPressed(s, key, scanCode, modifiers));
        });
        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> InterfaceHost.tick());
    }
}
