// Stand-in for the game's ClientGamePacketListener: the client's side of the play connection, which takes the server's packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
