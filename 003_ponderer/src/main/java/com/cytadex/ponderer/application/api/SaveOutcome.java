package com.cytadex.ponderer.application.api;

import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import javax.annotation.Nullable;

/**
 * Result of a save: persistence and runtime refresh.
 *
 * @param persistence local persistence result
 * @param catalogVersion runtime catalog version after the attempted refresh
 * @param refreshFailure failure of the runtime reload, or null
 */
public record SaveOutcome(
    WorkspaceResults.LocalSaveResult persistence,
    long catalogVersion,
    @Nullable RuntimeException refreshFailure) {

    /**
     * Reflects only local persistence; a persisted save can still carry a refreshFailure from the
     * runtime reload.
     */
    public boolean persisted() {
        return persistence.isSuccess();
    }
}
