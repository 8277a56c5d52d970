// Stand-in for the game's Packet: a network message meant for a listener of type T (packets are never sent over a wire here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
