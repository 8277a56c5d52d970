package com.cytadex.ponderer.runtime.viewer;

/**
 * Duck interface on Create's PonderUI exposing the user-controlled zoom multiplier.
 */
public interface PonderUiZoomAccess {
    float ponderer$getUserZoom();
    /**
     * PonderZoomSlider writes values in [0.2, 5.0], with 1.0 meaning unzoomed.
     */
    void ponderer$setUserZoom(float scale);
}
