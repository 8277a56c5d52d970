// Stand-in for the game's ServerGamePacketListener: the server side that in-game client packets are meant for (there is no server here).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
}
