/*
 * Gets and sets a float user zoom held by the implementing screen.
 */
package com.cytadex.ponderer.ui;

public interface PonderUiZoomAccess {
    float ponderer$getUserZoom();

    void ponderer$setUserZoom(float zoom);
}
