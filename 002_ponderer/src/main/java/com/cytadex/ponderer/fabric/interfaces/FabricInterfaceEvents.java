/*
 * Feeds input on PonderUI screens and per-tick updates into InterfaceHost through Fabric client
 * events. After each screen finishes init, a PonderUI screen gets listeners for mouse click, mouse
 * release, scroll and key press, and each listener asks InterfaceHost first. A true result from
 * the host stops the screen's own handling. Separately, at the end of every client tick,
 * PonderRenderCache advances and then InterfaceHost does.
 */
package com.cytadex.ponderer.fabric.interfaces;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.ponder.PonderRenderCache;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;

public final class FabricInterfaceEvents {

    private FabricInterfaceEvents() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Other screens get no listeners and keep their normal input handling.
            if (!(screen instanceof PonderUI)) {
                return;
            }

            // Fabric cancels an event when an allow listener returns false, so the host's result
            // is negated: if the host consumed the input, the screen never sees it.
            ScreenMouseEvents.allowMouseClick(screen).register((scr, mouseX, mouseY, button) ->
                    !InterfaceHost.mouseClicked(scr, mouseX, mouseY, button));

            ScreenMouseEvents.allowMouseRelease(screen).register((scr, mouseX, mouseY, button) ->
                    !InterfaceHost.mouseReleased(scr, mouseX, mouseY, button));

            ScreenMouseEvents.allowMouseScroll(screen).register((scr, mouseX, mouseY, scrollX, scrollY) ->
                    !InterfaceHost.mouseScrolled(scr, mouseX, mouseY, scrollX, scrollY));

            ScreenKeyboardEvents.allowKeyPress(screen).register((scr, key, scanCode, modifiers) ->
                    !InterfaceHost.keyPressed(scr, key, scanCode, modifiers));
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            PonderRenderCache.tick();
            InterfaceHost.tick();
        });
    }
}
