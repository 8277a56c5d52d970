// Stand-in for Fabric API's ScreenEvents (Fabric is not served): after-init for every screen, and per-screen render and
// removal events, fired by the stand-in game.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) ->
            listeners.forEach(l -> l.afterInit(client, screen, width, height)));

    private ScreenEvents() {
    }

    /**
     * Asked for a screen that has not been initialised, this stub makes the event on first use,
     * where Fabric API refuses with an exception.
     */
    public static Event<BeforeRender> beforeRender(Screen screen) {
        return FabricScreenHooks.event(screen, "beforeRender", listeners -> (s, graphics, mouseX, mouseY, tickDelta) ->
                listeners.forEach(l -> l.beforeRender(s, graphics, mouseX, mouseY, tickDelta)));
    }

    public static Event<AfterRender> afterRender(Screen screen) {
        return FabricScreenHooks.event(screen, "afterRender", listeners -> (s, graphics, mouseX, mouseY, tickDelta) ->
                listeners.forEach(l -> l.afterRender(s, graphics, mouseX, mouseY, tickDelta)));
    }

    public static Event<Remove> remove(Screen screen) {
        return FabricScreenHooks.event(screen, "remove", listeners -> s -> listeners.forEach(l -> l.onRemove(s)));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeRender {
        void beforeRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}
