package com.cytadex.ponderer.exporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the last export wrote into a target project, kept in the project (Gson data class). A
 * re-export reads it to find the files it owns.
 */
public final class JavaModuleExportManifest {
    /** The JavaModuleExportRequest.Mode name of the last export. */
    public String mode;
    /** By scene key. */
    public Map<String, SceneEntry> scenes = new LinkedHashMap<>();

    public static final class SceneEntry {
        public String sceneId;
        public String sceneKey;
        public String className;
        /** Paths relative to the target root, with forward slashes. */
        public List<String> javaFiles = new ArrayList<>();
        public List<String> resourceFiles = new ArrayList<>();
        /** The scene resource a JSON export lists in its content manifest. */
        public String resourceId;
        /** Hash of the Java source as written, so a hand edit shows on the next export. */
        public String contentHash;
        public boolean hasPrepare;
        public boolean hasClose;
        public boolean sourceApiResolved;
        public List<String> runtimeFeatures = new ArrayList<>();
        /** A SceneExportOutcome.Status name. */
        public String status;
    }
}
