/*
 * Tells whether an owner's progress bar is enhanced, asking the owner when it implements this
 * interface and otherwise deferring to PonderUiFeaturesAccess.
 */
package com.cytadex.ponderer.runtime.viewer;

public interface PonderProgressBarAccess {
    boolean ponderer$progressBarEnhanced();

    static boolean enhanced(Object owner) {
        return owner instanceof PonderProgressBarAccess access
            ? access.ponderer$progressBarEnhanced()
            : PonderUiFeaturesAccess.enhanced(owner);
    }
}
