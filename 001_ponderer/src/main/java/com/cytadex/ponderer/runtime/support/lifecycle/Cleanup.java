/*
 * Runs each release action even when earlier ones throw, then throws one IllegalStateException
 * carrying every RuntimeException as suppressed.
 */
package com.cytadex.ponderer.runtime.support.lifecycle;

/** Runs release actions independently and reports failures without hiding them. */
public final class Cleanup {
    private Cleanup() {}

    public static void all(Runnable... actions) {
        RuntimeException failure = null;
        for (Runnable action : actions) {
            try {
                action.run();
            } catch (RuntimeException error) {
                // Created only on the first failure, so a run where all actions succeed throws
                // nothing.
                if (failure == null) failure = new IllegalStateException("Resource cleanup failed");
                failure.addSuppressed(error);
            }
        }
        if (failure != null) throw failure;
    }
}
