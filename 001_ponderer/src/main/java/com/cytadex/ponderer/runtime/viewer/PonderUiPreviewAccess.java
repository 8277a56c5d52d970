package com.cytadex.ponderer.runtime.viewer;

/** Duck interface on {@link net.createmod.ponder.foundation.ui.PonderUI} for preview support. */
public interface PonderUiPreviewAccess {
    /**
     * Gives access to the preview state held by the implementing screen.
     */
    PonderFreePreview ponderer$getFreePreview();
}
