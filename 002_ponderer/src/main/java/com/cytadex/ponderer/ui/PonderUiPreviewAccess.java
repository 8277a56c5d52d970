/*
 * Lets callers get the PonderFreePreview held by an implementing object.
 */
package com.cytadex.ponderer.ui;

public interface PonderUiPreviewAccess {
    PonderFreePreview ponderer$getFreePreview();
}
