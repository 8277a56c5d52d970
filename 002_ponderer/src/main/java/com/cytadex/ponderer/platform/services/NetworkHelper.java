/*
 * Platform-side networking: register packets, send payloads to the server or one class_3222
 * player, and check whether the server accepts a payload type.
 */
package com.cytadex.ponderer.platform.services;

import com.cytadex.ponderer.network.compat.CustomPacketPayload;

import net.minecraft.class_3222;

public interface NetworkHelper {

    void registerPackets();

    void sendToServer(CustomPacketPayload payload);

    boolean canSendToServer(CustomPacketPayload.Type<?> type);

    void sendToPlayer(class_3222 player, CustomPacketPayload payload);
}
