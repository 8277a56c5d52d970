// Stand-in for the game's DisconnectedScreen: shows why the connection ended and returns to its parent.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    public Component getReason() {
        return reason;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
