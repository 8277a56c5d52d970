// Stand-in for the game's KeyboardHandler: turns key presses and typed characters into screen events and tracks held keys.
package net.minecraft.client;

import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    /** The system clipboard's text, kept here. */
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    /** A key changed state: action is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        InputConstants.updateKeyState(key, action != GLFW.GLFW_RELEASE);
        var screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        if (action == GLFW.GLFW_RELEASE) {
            screen.keyReleased(key, scanCode, modifiers);
        } else if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers)).isCanceled()
                && FabricScreenHooks.allowKeyPress(screen, key, scanCode, modifiers)) {
            // NeoForge's pre event and Fabric's allow hooks come first; either keeps the key from the screen.
            screen.keyPressed(key, scanCode, modifiers);
        }
    }

    /** A character was typed. */
    public void charTyped(long window, int codePoint, int modifiers) {
        var screen = minecraft.screen;
        if (screen == null) {
            return;
        }
        if (Character.isBmpCodePoint(codePoint)) {
            screen.charTyped((char) codePoint, modifiers);
        } else if (Character.isValidCodePoint(codePoint)) {
            screen.charTyped(Character.highSurrogate(codePoint), modifiers);
            screen.charTyped(Character.lowSurrogate(codePoint), modifiers);
        }
    }
}
