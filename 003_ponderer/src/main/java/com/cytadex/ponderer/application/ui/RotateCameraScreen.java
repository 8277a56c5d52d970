/*
 * Edits a rotate_camera_y step with the shared step editor. Its rows are two decimal fields,
 * degrees with initial value 90 and degreesX, followed by a duration in ticks with initial value
 * 20.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "rotate_camera_y" step. */
public final class RotateCameraScreen extends AbstractStepEditorScreen {
    public RotateCameraScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        // The add form passes editIndex -1 and no step; the other constructor edits the existing
        // step at editIndex.
        this(scene, sceneIndex, parent, -1, null);
    }

    public RotateCameraScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("rotate_camera_y"), scene, sceneIndex, parent, editIndex, step);
        rows(decimal("degrees", false).initial("90"), decimal("degreesX", false), ticks("duration").initial("20"));
    }

    @Override
    protected String getStepType() {
        return "rotate_camera_y";
    }
}
