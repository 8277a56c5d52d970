// Stand-in for the game's Options: the client's settings, here the key bindings the game's input handling reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping("key.use");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem");
}
