/*
 * Builds the form of a click_interface step from two rows. The first is a "pos" vector picked
 * through the UI_POINT target, given 0,0,0 through at. The second is an "action" choice between
 * "left" and "right".
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "click_interface" step. */
public final class ClickInterfaceScreen extends AbstractStepEditorScreen {
    public ClickInterfaceScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ClickInterfaceScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("click_interface"), scene, sceneIndex, parent, editIndex, step);
        rows(vec("pos", true, UI_POINT).at(0, 0, 0), choice("action", "left", "right"));
    }

    @Override
    protected String getStepType() {
        return "click_interface";
    }
}
