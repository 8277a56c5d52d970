/*
 * Builds the form of an encapsulate_bounds step from a single "bounds" row. The row has no pick
 * target and is given 5,5,5 through at.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "encapsulate_bounds" step. */
public final class EncapsulateBoundsScreen extends AbstractStepEditorScreen {
    public EncapsulateBoundsScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public EncapsulateBoundsScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("encapsulate_bounds"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("bounds", true, null).at(5, 5, 5));
    }

    @Override
    protected String getStepType() {
        return "encapsulate_bounds";
    }
}
