/*
 * Holds a single static supplier of the current Workspace that the host installs once, so any code
 * can reach it.
 */
package com.cytadex.ponderer.workspace.api;

import java.util.Objects;
import java.util.function.Supplier;

public final class WorkspaceAccess {
    private static Supplier<? extends Workspace> source;

    private WorkspaceAccess() {
    }

    public static void install(Supplier<? extends Workspace> workspaceSource) {
        // A null supplier is rejected, and calling install again replaces the earlier supplier.
        source = Objects.requireNonNull(workspaceSource);
    }

    /**
     * Throws until install has run, and calls the supplier again on every call rather than caching
     * what it returns.
     */
    public static Workspace get() {
        if (source == null) {
            throw new IllegalStateException("Workspace host has not been installed");
        }
        return source.get();
    }
}
