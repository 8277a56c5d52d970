// Stand-in for the game's ClickEvent: what clicking a piece of chat text does (here: put a command in the chat input).
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        SUGGEST_COMMAND
    }
}
