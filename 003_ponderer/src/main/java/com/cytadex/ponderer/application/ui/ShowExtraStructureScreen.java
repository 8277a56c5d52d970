package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of a "show_extra_structure" step: the structure placed into the scene at a position, and how its blocks enter. The structure is a workspace file or one of the server's
 * structures.
 */
public final class ShowExtraStructureScreen extends AbstractStructureStepEditorScreen {
    public ShowExtraStructureScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ShowExtraStructureScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                     @Nullable DslScene.DslStep step) {
        super(typeTitle("show_extra_structure"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("blockPos", true, POS1), decimal("rotation", false), toggle("replaceAir", false),
                toggle("immediateDisplay", true), toggle("spawnParticles", true), choice("entranceAnimation", ENTRANCES),
                ticks("entranceDuration"), ticks("entranceInterval"), toggle("smartDisplay", true), text("linkId"),
                choice("direction", DIRECTIONS));
    }

    @Override
    protected String getStepType() {
        return "show_extra_structure";
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStructureStep() {
        return withStructure(buildRowStep(), true);
    }
}
