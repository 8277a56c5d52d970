// Stand-in for NeoForge's PacketDistributor (NeoForge is not served): sends payloads between the client and the
// integrated server the start runs in-process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the client's player to its player on the integrated server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || minecraft.getSingleplayerServer() == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        }
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        NetworkRegistry.send(true, payload, player, player.server::execute);
    }

    /** To the client of that player; the client here is the local one. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !minecraft.player.getUUID().equals(player.getUUID())) {
            throw new IllegalStateException("Player " + player.getGameProfile().getName() + " has no connected client");
        }
        NetworkRegistry.send(false, payload, minecraft.player, minecraft::execute);
    }
}
