/*
 * Decides whether server-pushed ponder sync is wanted and, driven by tick, reports it on each new
 * connection and each change. State is keyed to the identity of the current connection object;
 * resetConnection clears it and resets the pull and pending-update state too.
 */
package com.cytadex.ponderer.sync.client;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.AutoSyncPreferencePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

import org.jetbrains.annotations.Nullable;

/** Shares the local server's published LAN state unless preferences override it. */
public final class AutoRemoteSyncClient {
    @Nullable
    private static Object connection;
    @Nullable
    private static Boolean sentEnabled;

    private AutoRemoteSyncClient() {
    }

    public static boolean isEnabled() {
        // "on" and "off" force the choice; any other value means automatic: on when there is no
        // integrated server (a remote server) or when the integrated server is open to LAN.
        return switch (Config.AUTO_SYNC_SERVER_PONDERS.get()) {
            case "on" -> true;
            case "off" -> false;
            default -> {
                IntegratedServer server = Minecraft.getInstance().getSingleplayerServer();
                yield server == null || server.isPublished();
            }
        };
    }

    /** Sends the resolved auto-sync preference to the server whenever it changes. */
    public static void tick() {
        if (!SyncClientModule.isActive()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Object current = mc.getConnection();
        if (connection != current) {
            connection = current;
            sentEnabled = null;
        }
        if (current == null || mc.player == null) {
            return;
        }
        boolean enabled = isEnabled();
        // Stop is called on every tick while disabled, not only when the value changes.
        if (!enabled) {
            RemotePullClient.stopAutomaticSync();
        }
        // && binds first: skip when the same value was already sent or the server cannot take the
        // payload; sentEnabled is set only after a send, so a refused send is retried next tick.
        if (sentEnabled != null && sentEnabled == enabled
                || !PondererServices.NETWORK.canSendToServer(AutoSyncPreferencePayload.TYPE)) {
            return;
        }
        PondererServices.NETWORK.sendToServer(new AutoSyncPreferencePayload(enabled));
        sentEnabled = enabled;
    }

    public static void resetConnection() {
        connection = null;
        sentEnabled = null;
        RemotePullClient.resetConnection();
        PendingRemoteUpdates.resetConnection();
    }
}
