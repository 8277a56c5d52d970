// Stand-in for Fabric API's ScreenMouseEvents (Fabric is not served): per-screen checks the stand-in game asks before a
// mouse event reaches the screen; one listener answering false keeps it from the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenMouseEvents {
    private ScreenMouseEvents() {
    }

    /**
     * These getters accept a null screen, which then gets its own lists; Fabric API rejects a null
     * screen with a NullPointerException.
     */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return FabricScreenHooks.event(screen, "allowMouseClick", listeners -> (s, x, y, button) ->
                listeners.stream().allMatch(l -> l.allowMouseClick(s, x, y, button)));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(Screen screen) {
        return FabricScreenHooks.event(screen, "allowMouseRelease", listeners -> (s, x, y, button) ->
                listeners.stream().allMatch(l -> l.allowMouseRelease(s, x, y, button)));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
        return FabricScreenHooks.event(screen, "allowMouseScroll", listeners -> (s, x, y, horizontal, vertical) ->
                listeners.stream().allMatch(l -> l.allowMouseScroll(s, x, y, horizontal, vertical)));
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseRelease {
        boolean allowMouseRelease(Screen screen, double mouseX, double mouseY, int button);
    }

    @FunctionalInterface
    public interface AllowMouseScroll {
        boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
