// Stand-in for the game's MouseHandler: keeps the pointer position (window pixels) and turns moves, presses and scrolls into screen events.
package net.minecraft.client;

import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public boolean isLeftPressed() {
        return activeButton == GLFW.GLFW_MOUSE_BUTTON_LEFT;
    }

    public boolean isRightPressed() {
        return activeButton == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    }

    /** The pointer moved to (x, y) in window pixels. */
    public void onMove(long window, double x, double y) {
        double dx = x - xpos;
        double dy = y - ypos;
        xpos = x;
        ypos = y;
        var screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        double guiX = guiX();
        double guiY = guiY();
        screen.mouseMoved(guiX, guiY);
        if (activeButton != -1) {
            double scaleX = (double) minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
            double scaleY = (double) minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
            screen.mouseDragged(guiX, guiY, activeButton, dx * scaleX, dy * scaleY);
        }
    }

    /** A mouse button was pressed (GLFW_PRESS) or released (GLFW_RELEASE) at the current position. */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (press) {
            activeButton = button;
        } else if (activeButton == button) {
            activeButton = -1;
        }
        var screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        // NeoForge's pre events and Fabric's allow hooks come first; either keeps the input from the screen.
        if (press) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, guiX(), guiY(), button)).isCanceled()
                    && FabricScreenHooks.allowMouseClick(screen, guiX(), guiY(), button)) {
                screen.mouseClicked(guiX(), guiY(), button);
            }
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, guiX(), guiY(), button)).isCanceled()
                && FabricScreenHooks.allowMouseRelease(screen, guiX(), guiY(), button)) {
            screen.mouseReleased(guiX(), guiY(), button);
        }
    }

    /** The wheel turned by the given offsets at the current position. */
    public void onScroll(long window, double xOffset, double yOffset) {
        var screen = minecraft.screen;
        if (screen != null && !NeoForge.EVENT_BUS.post(
                new ScreenEvent.MouseScrolled.Pre(screen, guiX(), guiY(), xOffset, yOffset)).isCanceled()
                && FabricScreenHooks.allowMouseScroll(screen, guiX(), guiY(), xOffset, yOffset)) {
            screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
        }
    }

    private double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    private double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }
}
