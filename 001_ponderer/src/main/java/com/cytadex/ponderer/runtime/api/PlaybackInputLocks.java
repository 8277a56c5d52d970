/*
 * Global registry of lock conditions. Playback input counts as locked while any registered
 * supplier returns true, and closing a handle removes its supplier.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class PlaybackInputLocks {
    private static final CopyOnWriteArrayList<BooleanSupplier> LOCKS = new CopyOnWriteArrayList<>();

    private PlaybackInputLocks() {
    }

    public static AutoCloseable register(BooleanSupplier lock) {
        LOCKS.add(lock);
        return () -> LOCKS.remove(lock);
    }

    public static boolean isLocked() {
        // With no locks registered, this is false.
        return LOCKS.stream().anyMatch(BooleanSupplier::getAsBoolean);
    }
}
