package com.cytadex.ponderer.application.api;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import javax.annotation.Nullable;

/**
 * Result of persisting an editable draft.
 * This record only carries the facts callers need to report the outcome.
 */
public record SaveOutcome(
        WorkspaceResults.LocalSaveResult persistence,
        long catalogVersion,
        @Nullable RuntimeException refreshFailure,
        @Nullable DslScene document,
        boolean merged) {

    /**
     * Defaults merged to false for callers that only report a plain save.
     */
    public SaveOutcome(WorkspaceResults.LocalSaveResult persistence, long catalogVersion,
                       @Nullable RuntimeException refreshFailure, @Nullable DslScene document) {
        this(persistence, catalogVersion, refreshFailure, document, false);
    }

    /**
     * Depends only on the persistence result, so a save can count as persisted even when
     * refreshFailure is set.
     */
    public boolean persisted() {
        return persistence.isSuccess();
    }
}
