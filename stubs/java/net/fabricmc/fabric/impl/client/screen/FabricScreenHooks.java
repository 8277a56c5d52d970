// Stand-in for Fabric API's screen hooks (Fabric is not served): the per-screen event lists, and the calls the stand-in
// game makes where Fabric API hooks the game's screen init, render, input and removal. With no listener they do nothing.
package net.fabricmc.fabric.impl.client.screen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class FabricScreenHooks {
    private static final Map<Screen, Map<String, Event<?>>> EVENTS = new WeakHashMap<>();

    private FabricScreenHooks() {
    }

    /** The screen's event of that name, made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> event(Screen screen, String name, Function<List<T>, T> invokerFactory) {
        return (Event<T>) EVENTS.computeIfAbsent(screen, key -> new HashMap<>())
                .computeIfAbsent(name, key -> new Event<>(invokerFactory));
    }

    /** Before a screen (re)initialises, its per-screen listeners from the last init are dropped. */
    public static void beforeInit(Screen screen) {
        EVENTS.remove(screen);
    }

    public static void afterInit(Minecraft client, Screen screen, int width, int height) {
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, width, height);
    }

    public static void beforeRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, graphics, mouseX, mouseY, partialTick);
    }

    public static void afterRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, partialTick);
    }

    public static void removed(Screen screen) {
        ScreenEvents.remove(screen).invoker().onRemove(screen);
    }

    public static boolean allowMouseClick(Screen screen, double x, double y, int button) {
        return ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, button);
    }

    public static boolean allowMouseRelease(Screen screen, double x, double y, int button) {
        return ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, x, y, button);
    }

    public static boolean allowMouseScroll(Screen screen, double x, double y, double horizontal, double vertical) {
        return ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, horizontal, vertical);
    }

    public static boolean allowKeyPress(Screen screen, int key, int scanCode, int modifiers) {
        return ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, key, scanCode, modifiers);
    }
}
