// Stand-in for the game's ServerData: an entry of the multiplayer server list (its address).
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
