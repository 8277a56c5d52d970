package com.cytadex.ponderer.sync.server;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.network.SyncRequestHandler;
import com.cytadex.ponderer.sync.protocol.SyncResponsePayload;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the players who want the server's scenes synced automatically: turning it on sends them
 * everything the server holds (reason "join"), and each later change on the server reaches them
 * (reason "auto").
 */
public final class AutoRemoteSyncService {
    private static final Map<UUID, ServerPlayer> ENABLED = new ConcurrentHashMap<>();

    private AutoRemoteSyncService() {
    }

    public static void setPlayerEnabled(ServerPlayer player, boolean enabled) {
        if (!enabled) {
            ENABLED.remove(player.getUUID());
            return;
        }
        ENABLED.put(player.getUUID(), player);
        SyncRequestHandler.sendAll(player, "check", "join");
    }

    /** Tells every player with auto-sync on, except the one who made the change, what changed. */
    public static void changed(@Nullable ServerPlayer except, List<SyncResponsePayload.FileEntry> scripts,
            List<SyncResponsePayload.FileEntry> structures, List<SyncResponsePayload.DeleteEntry> deletedScripts) {
        for (ServerPlayer player : List.copyOf(ENABLED.values())) {
            // A player who left, or joined again as a new player object, no longer counts.
            if (player == except || player.server.getPlayerList().getPlayer(player.getUUID()) != player) continue;
            PondererServices.NETWORK.sendToPlayer(player, new SyncResponsePayload("check", "auto", scripts, structures,
                    deletedScripts, List.of(), 0, true));
        }
    }
}
