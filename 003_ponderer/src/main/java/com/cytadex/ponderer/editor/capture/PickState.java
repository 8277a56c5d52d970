package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;

import java.util.Map;

/** Static state of a point pick in the playback preview, made for a step editor that waits for it. */
public final class PickState {
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;

    private PickState() {
    }

    /** The form field a picked point goes into. */
    public enum TargetField {
        POINT, LOOK_AT, UI_POINT, POS1, POS2
    }

    public static boolean isActive() {
        return context != null;
    }

    /** Ends the pick without a point and reopens the editor with its form as it was. */
    public static void cancelPick() {
        if (!isActive())
            return;
        Map<String, String> state = snapshot;
        SnapshotReturnContext returnContext = context;
        reset();
        returnContext.reopenEditor(state);
    }

    public static void reset() {
        snapshot = null;
        context = null;
    }
}
