/*
 * Keeps a global list of listeners that run on each slot change. The returned handle removes its
 * listener when closed.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.concurrent.CopyOnWriteArrayList;

/** Notifies listeners when interface session slots change. */
public final class InterfaceSessionEvents {
    private static final CopyOnWriteArrayList<Runnable> SLOTS = new CopyOnWriteArrayList<>();

    private InterfaceSessionEvents() {
    }

    public static AutoCloseable onSlotsChanged(Runnable listener) {
        SLOTS.add(listener);
        // remove drops only the first match, so a listener added twice needs two closes.
        return () -> SLOTS.remove(listener);
    }

    public static void slotsChanged() {
        SLOTS.forEach(Runnable::run);
    }
}
