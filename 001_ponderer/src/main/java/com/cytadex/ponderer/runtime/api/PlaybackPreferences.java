/*
 * Routes the text-progress preference through a reader and a writer supplied by install. Before
 * install, or after its handle is closed, reads return false and writes are dropped.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class PlaybackPreferences {
    private static BooleanSupplier textProgress = () -> false;
    private static Consumer<Boolean> saveTextProgress = value -> {
    };

    private PlaybackPreferences() {
    }

    public static boolean textProgress() {
        return textProgress.getAsBoolean();
    }

    public static void textProgress(boolean enabled) {
        saveTextProgress.accept(enabled);
    }

    public static AutoCloseable install(BooleanSupplier read, Consumer<Boolean> save) {
        textProgress = read;
        saveTextProgress = save;
        return () -> {
            // The reset happens only if this install is still the current one, so closing an older
            // handle does not undo a newer install.
            if (textProgress == read) {
                textProgress = () -> false;
                saveTextProgress = value -> {
                };
            }
        };
    }
}
