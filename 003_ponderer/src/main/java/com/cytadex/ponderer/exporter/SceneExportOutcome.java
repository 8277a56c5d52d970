package com.cytadex.ponderer.exporter;

/** How the export of one scene ended; detail says why when it did not complete. */
public record SceneExportOutcome(String sceneKey, Status status, String detail) {
    public enum Status {
        /** Written as generated. */
        COMPLETE,
        /** Written with hand edits of the earlier export kept. */
        MERGED,
        /** Nothing written for this scene. */
        FAILED
    }
}
