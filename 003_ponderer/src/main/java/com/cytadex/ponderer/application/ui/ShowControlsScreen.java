/*
 * Builds the editor form for a show_controls step: where the control hint points, which way it
 * faces, and the input it shows, with an optional item and modifier keys.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "show_controls" step. */
public final class ShowControlsScreen extends AbstractStepEditorScreen {
    public ShowControlsScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ShowControlsScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("show_controls"), scene, sceneIndex, parent, editIndex, step);
        // The point starts at 2.5, 1.5, 2.5 and the duration at 60 ticks. The first action choice
        // is the empty string, so no mouse action can be picked. The item id is optional and takes
        // ingredients.
        rows(vec("point", true, POINT).at(2.5, 1.5, 2.5), choice("direction", "down", "up", "left", "right"),
                ticks("duration").initial("60"), choice("action", "", "left", "right", "scroll"),
                optionalId("item", IdFieldMode.INGREDIENT), text("nbt"), toggle("whileSneaking", false), toggle("whileCTRL", false));
    }

    @Override
    protected String getStepType() {
        return "show_controls";
    }
}
