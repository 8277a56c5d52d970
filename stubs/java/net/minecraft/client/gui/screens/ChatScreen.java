// Stand-in for the game's ChatScreen: the chat input screen, holding its initial text (no chat UI is drawn).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }
}
