// Stand-in for the game's PauseScreen: the in-game menu screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * No menu buttons are added, unlike the game's pause screen.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }
}
