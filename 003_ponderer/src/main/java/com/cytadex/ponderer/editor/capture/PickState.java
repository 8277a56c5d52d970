package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** Static state of a point pick in the playback preview, made for a step editor that waits for it. */
public final class PickState {
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;
    /** The form key prefix of the x/y/z fields the picked point goes into. */
    private static String targetKey;

    private PickState() {
    }

    /** The form field a picked point goes into. */
    public enum TargetField {
        POINT, LOOK_AT, UI_POINT, POS1, POS2
    }

    /** Holds the form while the preview picks; {@link #complete} then writes the point under key.x, key.y, key.z. */
    public static void start(Map<String, String> formSnapshot, SnapshotReturnContext returnContext, String key) {
        snapshot = new HashMap<>(formSnapshot);
        context = returnContext;
        targetKey = key;
    }

    /** Ends the pick with the point picked and reopens the editor with its coordinates. */
    public static void complete(Vec3 point) {
        if (!isActive())
            return;
        Map<String, String> state = snapshot;
        SnapshotReturnContext returnContext = context;
        state.put(targetKey + ".x", CoordPickState.number(point.x));
        state.put(targetKey + ".y", CoordPickState.number(point.y));
        state.put(targetKey + ".z", CoordPickState.number(point.z));
        reset();
        returnContext.reopenEditor(state);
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
        targetKey = null;
    }
}
