package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.scene.DslScene;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What an export would do: the target project it writes into and one plan per selected scene. */
public final class JavaModuleScanResult {
    public final TargetProject target;
    public final List<ScenePlan> scenes;
    /** The target still holds an export of the older storyboard form (see LegacyJavaExportMigration). */
    public final boolean legacyDetected;

    JavaModuleScanResult(TargetProject target, List<ScenePlan> scenes, boolean legacyDetected) {
        this.target = target;
        this.scenes = List.copyOf(scenes);
        this.legacyDetected = legacyDetected;
    }

    /** The mod project the export writes into, as read from its folders and metadata. */
    public static final class TargetProject {
        public Path targetRoot;
        public Path javaRoot;
        public Path resourcesRoot;
        public String modId;
        /** The package of the project's mod class. */
        public String basePackage;
        /** Holds generated support classes; scenePackage lies below it. */
        public String generatedPackage;
        public String scenePackage;
        public JavaModuleExportRequest.Mode mode;
    }

    /** One scene to export: the workspace document, its class name, tags and the structures it loads. */
    public static final class ScenePlan {
        public DslScene sourceScene;
        public String className;
        public List<String> tags = new ArrayList<>();
        /** Custom tag definitions the scene owns or refers to, by tag id. */
        public Map<String, DslScene.CustomTag> customTags = new LinkedHashMap<>();
        public List<StructureAsset> structures = new ArrayList<>();
    }

    /** A structure the scene loads, found at file and exported as targetResourceId. */
    public static final class StructureAsset {
        public String sourceId;
        public String targetResourceId;
        public Path file;
    }
}
