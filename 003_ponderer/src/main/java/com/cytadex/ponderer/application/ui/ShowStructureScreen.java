package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of a "show_structure" step: the scene's structure (or another one) and the part of it that shows. The structure is a workspace file or one of the server's
 * structures.
 */
public final class ShowStructureScreen extends AbstractStructureStepEditorScreen {
    public ShowStructureScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ShowStructureScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                @Nullable DslScene.DslStep step) {
        super(typeTitle("show_structure"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("blockPos", false, POS1), pos("blockPos2", false, POS2), decimal("scale", false), decimal("rotation", false));
    }

    @Override
    protected String getStepType() {
        return "show_structure";
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStructureStep() {
        return withStructure(buildRowStep(), false);
    }
}
