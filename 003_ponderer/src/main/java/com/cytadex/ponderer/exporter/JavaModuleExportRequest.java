/*
 * Describes an export job: the target root, the chosen scene keys, the scene snapshots, an output
 * mode and how to handle legacy content. The compact constructor normalizes every input, so later
 * code never sees a null list, set, mode or legacy action. The shorter constructors fill in
 * defaults by chaining down to it.
 */
package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.scene.SceneSnapshot;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public record JavaModuleExportRequest(
        Path targetRoot,
        Set<String> selectedSceneKeys,
        List<SceneSnapshot> scenes,
        Mode mode,
        LegacyAction legacyAction
) {
    public static final Mode DEFAULT_MODE = Mode.JAVA_LIB;

    public enum Mode { JSON_LIB, JAVA_LIB, JAVA_SUPPORT }

    public enum LegacyAction { PROMPT, CONVERT, DISCARD }

    public JavaModuleExportRequest {
        mode = mode == null ? DEFAULT_MODE : mode;
        legacyAction = legacyAction == null ? LegacyAction.PROMPT : legacyAction;
        // List.copyOf and Set.copyOf make unmodifiable copies, so later changes to the caller's
        // collections do not reach the request; both throw on null elements.
        scenes = scenes == null ? List.of() : List.copyOf(scenes);
        // A given root is made absolute and normalized; for example, out/../dist becomes dist
        // under the working directory.
        targetRoot = targetRoot == null ? null : targetRoot.toAbsolutePath().normalize();
        selectedSceneKeys = selectedSceneKeys == null
                ? Set.of()
                : Set.copyOf(new LinkedHashSet<>(selectedSceneKeys));
    }

    /** 默认 {@link LegacyAction#PROMPT}。 */
    public JavaModuleExportRequest(Path targetRoot, Set<String> selectedSceneKeys, List<SceneSnapshot> scenes, Mode mode) {
        this(targetRoot, selectedSceneKeys, scenes, mode, LegacyAction.PROMPT);
    }

    /** 默认 {@link Mode#JAVA_LIB}。 */
    public JavaModuleExportRequest(Path targetRoot, Set<String> selectedSceneKeys, List<SceneSnapshot> scenes) {
        this(targetRoot, selectedSceneKeys, scenes, DEFAULT_MODE);
    }

    /** 不携带场景内容。 */
    public JavaModuleExportRequest(Path targetRoot, Set<String> selectedSceneKeys) {
        this(targetRoot, selectedSceneKeys, List.of());
    }

    /**
     * Builds a new request through the compact constructor, so a null action falls back to PROMPT.
     */
    public JavaModuleExportRequest withLegacyAction(LegacyAction action) {
        return new JavaModuleExportRequest(targetRoot, selectedSceneKeys, scenes, mode, action);
    }

    @Nullable
    public String firstSelectedSceneKey() {
        // Returns null when no keys are selected.
        return selectedSceneKeys.stream().findFirst().orElse(null);
    }
}
