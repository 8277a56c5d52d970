/*
 * Tracks open editor previews in a static weak set so closePreviews can shut them all at session
 * reset; a preview that becomes unreachable simply drops out of the set.
 */
package com.cytadex.ponderer.editor.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class EditorResources {
    private static final Set<AutoCloseable> previews =
            Collections.newSetFromMap(new WeakHashMap<>());

    private EditorResources() {
    }

    public static void track(AutoCloseable preview) {
        previews.add(preview);
    }

    public static void release(AutoCloseable preview) {
        previews.remove(preview);
    }

    public static void closePreviews() {
        RuntimeException failure = null;
        // Iterates a copy because close may call release and modify the set; each failure is
        // collected and the remaining previews still close.
        for (AutoCloseable preview : new ArrayList<>(previews)) {
            try {
                preview.close();
            } catch (Exception error) {
                if (failure == null) failure = new IllegalStateException("Failed to release editor preview");
                failure.addSuppressed(error);
            }
        }
        // Cleared even after failures, so a preview that failed to close is never retried.
        previews.clear();
        if (failure != null) throw failure;
    }
}
