package com.cytadex.ponderer.features.projector.client;

import java.util.function.Function;

/** Client part of the projectors: keeps their caches in step with scene refreshes while open. */
public final class ProjectorClientModule implements AutoCloseable {
    private final AutoCloseable refreshes;

    /** subscribe registers a listener for scene refreshes and returns the handle that removes it. */
    public ProjectorClientModule(Function<Runnable, AutoCloseable> subscribe) {
        this.refreshes = subscribe.apply(ProjectorClientCaches::invalidateAll);
    }

    @Override
    public void close() throws Exception {
        try {
            refreshes.close();
        } finally {
            ProjectorClientCaches.invalidateAll();
        }
    }
}
