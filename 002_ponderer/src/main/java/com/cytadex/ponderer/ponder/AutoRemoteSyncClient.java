/*
 * Works out whether automatic sync is wanted from config and sends that choice to the server as an
 * AutoSyncPreferencePayload. tick runs the check each call, and isEnabled turns the config string
 * into a boolean. A value is sent only when it differs from the last one sent on the current
 * connection.
 */
package com.cytadex.ponderer.ponder;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.network.AutoSyncPreferencePayload;
import com.cytadex.ponderer.network.SyncResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;

import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Client tick hook that mirrors the chosen preference onto the live server
 * connection. State transitions while connected are sent once; reconnecting
 * resets the cache so the new server receives the current preference.
 */
public final class AutoRemoteSyncClient {

    /**
     * Compared by reference to spot a new or dropped connection.
     */
    @Nullable
    private static Object connection;
    /**
     * Null means nothing has been sent on the current connection yet.
     */
    @Nullable
    private static Boolean sentEnabled;

    private AutoRemoteSyncClient() {}

    public static boolean isEnabled() {
        return switch (Config.AUTO_SYNC_SERVER_PONDERS.get()) {
            case "on" -> true;
            case "off" -> false;
            // Any value besides "on" or "off" enables sync when method_1576 returns null or
            // method_3860 returns true.
            default -> {
                class_1132 server = class_310.method_1551().method_1576();
                yield server == null || server.method_3860();
            }
        };
    }

    public static void tick() {
        class_310 mc = class_310.method_1551();
        Object current = mc.method_1562();
        if (connection != current) {
            connection = current;
            sentEnabled = null;
        }
        if (current == null || mc.field_1724 == null) {
            return;
        }
        boolean enabled = isEnabled();
        // Called on every tick while disabled, not only when the setting changes.
        if (!enabled) {
            SyncResponsePayload.stopAutomaticSync();
        }
        // An unchanged value or a channel that cannot take the type skips sending; sentEnabled
        // stays as it was, so a later tick retries.
        if (sentEnabled != null && sentEnabled == enabled
                || !PondererServices.NETWORK.canSendToServer(AutoSyncPreferencePayload.TYPE)) {
            return;
        }
        PondererServices.NETWORK.sendToServer(new AutoSyncPreferencePayload(enabled));
        sentEnabled = enabled;
    }
}
