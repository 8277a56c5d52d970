package com.cytadex.ponderer.application;

import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/** Reloads the workspace's scenes into the application and tells the subscribers. */
public final class SceneRefreshCoordinator {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private SceneRefreshCoordinator() {
    }

    /** Reloads; a failure is reported, not thrown. Subscribers run after a successful reload. */
    public static void refresh() {
        try {
            PondererClientCommands.reloadLocalOrThrow();
        } catch (RuntimeException failure) {
            reportFailure(failure);
            return;
        }
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }

    /** Closing the handle unsubscribes. */
    public static AutoCloseable subscribe(Runnable listener) {
        LISTENERS.add(listener);
        return () -> LISTENERS.remove(listener);
    }

    public static void reportFailure(RuntimeException failure) {
        LOGGER.error("Scene refresh failed", failure);
    }
}
