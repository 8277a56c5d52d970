package com.cytadex.ponderer.runtime.viewer;

/** Duck interface on {@link net.createmod.ponder.foundation.ui.PonderUI} for Ponderer's feature flags. */
public interface PonderUiFeaturesAccess {

    boolean ponderer$playerEnhanced();

    /**
     * False for any screen not implementing this interface, including null.
     */
    static boolean enhanced(Object screen) {
        return screen instanceof PonderUiFeaturesAccess access && access.ponderer$playerEnhanced();
    }
}
