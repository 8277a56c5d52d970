/*
 * Builds the form of a destroy_block step. It has a first position picked through POS1 with flag
 * true, a second picked through POS2 with flag false, and a destroyParticles toggle that starts
 * on.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "destroy_block" step. */
public final class DestroyBlockScreen extends AbstractStepEditorScreen {
    public DestroyBlockScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public DestroyBlockScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("destroy_block"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("blockPos", true, POS1), pos("blockPos2", false, POS2), toggle("destroyParticles", true));
    }

    @Override
    protected String getStepType() {
        return "destroy_block";
    }
}
