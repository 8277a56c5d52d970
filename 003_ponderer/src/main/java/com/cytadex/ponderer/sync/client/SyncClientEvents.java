/*
 * Keeps two listener lists, one for pending-update changes and one for workspace changes, and each
 * registration returns a handle whose close removes the listener. updatesChanged logs and swallows
 * listener failures. workspaceChanged runs every listener and returns the first failure to its
 * caller.
 */
package com.cytadex.ponderer.sync.client;

import com.mojang.logging.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/** Listener registries for client-sync update and workspace changes. */
public final class SyncClientEvents {

    /**
     * Copy-on-write lists let listeners register or unregister while a notification is iterating.
     */
    private static final CopyOnWriteArrayList<Runnable> updates = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Runnable> workspace = new CopyOnWriteArrayList<>();

    private SyncClientEvents() {}

    public static AutoCloseable onUpdatesChanged(Runnable listener) {
        updates.add(listener);
        return () -> updates.remove(listener);
    }

    public static void updatesChanged() {
        notifyListeners(updates);
    }

    public static AutoCloseable onWorkspaceChanged(Runnable listener) {
        workspace.add(listener);
        return () -> workspace.remove(listener);
    }

    public static @Nullable RuntimeException workspaceChanged() {
        RuntimeException failure = null;
        for (Runnable listener : workspace) {
            try {
                listener.run();
            } catch (RuntimeException error) {
                // Later failures are attached to the first one, and the identity check keeps an
                // exception from being added as suppressed to itself, which Throwable rejects.
                if (failure == null) {
                    failure = error;
                } else if (failure != error) {
                    failure.addSuppressed(error);
                }
            }
        }
        return failure;
    }

    private static void notifyListeners(Iterable<Runnable> listeners) {
        for (Runnable listener : listeners) {
            try {
                listener.run();
            } catch (RuntimeException failure) {
                LogUtils.getLogger().warn("Sync listener failed", failure);
            }
        }
    }
}
