/*
 * Edits an idle step, whose only row is a duration in ticks starting at 20.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "idle" step. */
public final class IdleScreen extends AbstractStepEditorScreen {
    /**
     * Opens the editor for a new step: it passes an editIndex of -1 and no existing step.
     */
    public IdleScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public IdleScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("idle"), scene, sceneIndex, parent, editIndex, step);
        rows(ticks("duration").initial("20"));
    }

    @Override
    protected String getStepType() {
        return "idle";
    }
}
