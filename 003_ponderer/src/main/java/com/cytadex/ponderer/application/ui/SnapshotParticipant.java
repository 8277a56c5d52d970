package com.cytadex.ponderer.application.ui;

import java.util.Map;

/**
 * Takes part in a form's state snapshot: it writes its values into the snapshot under its keys
 * and reads them back. Parts without state write nothing.
 */
public interface SnapshotParticipant {
    default void captureSnapshot(Map<String, String> snapshot) {
    }

    default void restoreSnapshot(Map<String, String> snapshot) {
    }
}
