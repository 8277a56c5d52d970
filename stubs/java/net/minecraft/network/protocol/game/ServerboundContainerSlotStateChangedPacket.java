// Stand-in for the game's ServerboundContainerSlotStateChangedPacket: a menu slot switched on or off (e.g. crafter slots).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerSlotStateChangedPacket(int slotId, int containerId, boolean newState)
        implements Packet<ServerGamePacketListener> {
}
