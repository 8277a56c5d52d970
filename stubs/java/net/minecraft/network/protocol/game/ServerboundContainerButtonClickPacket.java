// Stand-in for the game's ServerboundContainerButtonClickPacket: a press of a menu's numbered button.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) implements Packet<ServerGamePacketListener> {
}
