// Stand-in for NeoForge's PacketDistributor (NeoForge is not served): sends payloads between the client and the
// integrated server the start runs in-process. The local client speaks for the local player, or for the player the
// start's "as" line names; payloads to a player without a client here are dropped.
package net.neoforged.neoforge.network;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);
    @Nullable
    private static UUID speaker;

    private PacketDistributor() {
    }

    /** The start's hook: the local client speaks for that server player until this is called with null. */
    public static void speakAs(@Nullable UUID player) {
        speaker = player;
    }

    private static UUID clientPlayer(Minecraft minecraft) {
        return speaker != null ? speaker : minecraft.player.getUUID();
    }

    /** From the client's player to its player on the integrated server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getConnection() == null || minecraft.getSingleplayerServer() == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        }
        ServerPlayer player = minecraft.getSingleplayerServer().getPlayerList().getPlayer(clientPlayer(minecraft));
        NetworkRegistry.send(true, payload, player, player.server::execute);
    }

    /** To the client of that player; the client here is the local one, other players have none. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || !clientPlayer(minecraft).equals(player.getUUID())) {
            LOGGER.info("{} has no client here; dropped {}", player.getGameProfile().getName(), payload.type().id());
            return;
        }
        NetworkRegistry.send(false, payload, minecraft.player, minecraft::execute);
    }
}
