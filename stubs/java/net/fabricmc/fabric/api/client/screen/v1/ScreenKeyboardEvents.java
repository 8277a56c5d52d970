// Stand-in for Fabric API's ScreenKeyboardEvents (Fabric is not served): the per-screen check the stand-in game asks
// before a key press reaches the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {
    }

    public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return FabricScreenHooks.event(screen, "allowKeyPress", listeners -> (s, key, scanCode, modifiers) ->
                listeners.stream().allMatch(l -> l.allowKeyPress(s, key, scanCode, modifiers)));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, int key, int scancode, int modifiers);
    }
}
