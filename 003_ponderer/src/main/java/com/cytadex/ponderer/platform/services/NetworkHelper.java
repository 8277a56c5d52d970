/*
 * Loader-neutral networking contract: register payload types, send client-to-server, ask whether
 * the server accepts a payload type, and send server-to-player.
 */
package com.cytadex.ponderer.platform.services;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public interface NetworkHelper {

    void registerPackets();

    void sendToServer(CustomPacketPayload payload);

    boolean canSendToServer(CustomPacketPayload.Type<?> type);

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
}
