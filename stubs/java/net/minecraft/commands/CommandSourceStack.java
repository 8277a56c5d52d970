// Stand-in for the game's CommandSourceStack as client commands get it (NeoForge's client source): messages go to the
// player's chat, which the stand-in client prints as "[chat] text" lines.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println("[chat] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
