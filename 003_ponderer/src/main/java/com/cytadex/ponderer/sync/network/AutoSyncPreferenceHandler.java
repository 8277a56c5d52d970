/*
 * Applies a client's auto-sync preference on the server: handle passes the payload's enabled flag
 * to AutoRemoteSyncService for the sending player, and ignores payloads that arrive without a
 * player.
 */
package com.cytadex.ponderer.sync.network;

import com.cytadex.ponderer.sync.protocol.AutoSyncPreferencePayload;
import com.cytadex.ponderer.sync.server.AutoRemoteSyncService;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public final class AutoSyncPreferenceHandler {
    private AutoSyncPreferenceHandler() {
    }

    public static void handle(AutoSyncPreferencePayload payload, @Nullable ServerPlayer player) {
        if (player != null) {
            AutoRemoteSyncService.setPlayerEnabled(player, payload.enabled());
        }
    }
}
