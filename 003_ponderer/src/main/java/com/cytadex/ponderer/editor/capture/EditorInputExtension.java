package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.runtime.spi.PlaybackUiExtension;

import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

public final class EditorInputExtension implements PlaybackUiExtension {
    @Override
    public boolean keyPressed(Screen screen, int keyCode, int scanCode, int modifiers) {
        // The edit states are checked in this order, and only the first active one consumes
        // Escape. Any other key, or no active state, leaves the key to the screen.
        if (InterfaceSlotEditState.isActive() && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            InterfaceSlotEditState.finishAndReopenEditor();
            return true;
        }
        if (PickState.isActive() && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            PickState.cancelPick();
            return true;
        }
        if (NbtExpandedPickState.isActive() && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            NbtExpandedPickState.cancelPick();
            return true;
        }
        return false;
    }
}
