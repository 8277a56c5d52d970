package com.cytadex.ponderer.features.trigger;

import java.util.HashSet;
import java.util.Set;

/** Scene triggers on the client: the scenes already shown by their trigger in this world. */
public final class TriggerManager {
    private static final Set<String> TRIGGERED = new HashSet<>();

    private TriggerManager() {
    }

    /** A new world shows every triggered scene again. */
    public static void resetSession() {
        TRIGGERED.clear();
    }
}
