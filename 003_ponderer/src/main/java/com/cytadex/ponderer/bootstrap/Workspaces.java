/*
 * Gives every caller the same WorkspaceFiles, built on the first files() call. It is built from
 * the platform config and game directories, the default-editable config flag, and a hook that
 * records local scene deletions in sync metadata.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.workspace.local.WorkspaceFiles;

/** Lazily creates the local workspace on first use. */
public final class Workspaces {
    private Workspaces() {
    }

    private static final class Holder {
        static final WorkspaceFiles FILES = new WorkspaceFiles(
                PondererServices.PLATFORM.getConfigDir(),
                PondererServices.PLATFORM.getGameDir(),
                () -> Config.DEFAULT_EDITABLE.get(),
                SyncMeta::recordLocalSceneDeletion);
    }

    public static WorkspaceFiles files() {
        return Holder.FILES;
    }
}
