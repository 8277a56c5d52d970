/*
 * Registers the given refresh as a workspace-change listener and sets the static flag that
 * RemotePullClient checks before handling any response; closing releases the listener once and
 * clears the flag.
 */
package com.cytadex.ponderer.sync.client;

/** Owns the client-sync workspace listener binding. */
public final class SyncClientModule implements AutoCloseable {

    private static boolean active;
    private boolean closed;
    private final AutoCloseable workspace;

    public SyncClientModule(Runnable refreshWorkspace) {
        workspace = SyncClientEvents.onWorkspaceChanged(refreshWorkspace);
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // closed is set before the release, so repeated close calls do nothing even if the release
        // throws, and AutoRemoteSyncClient's connection state is reset either way.
        closed = true;
        active = false;
        try {
            workspace.close();
        } catch (Exception error) {
            throw new IllegalStateException("Failed to release sync workspace binding", error);
        } finally {
            AutoRemoteSyncClient.resetConnection();
        }
    }
}
