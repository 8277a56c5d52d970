/*
 * Builds the editor form for a shared_text step: a key, how long it shows, a point, a colour and a
 * toggle to place it near the target.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "shared_text" step. */
public final class SharedTextScreen extends AbstractStepEditorScreen {
    public SharedTextScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public SharedTextScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("shared_text"), scene, sceneIndex, parent, editIndex, step);
        // The duration starts at 60 ticks and the point row fills the POINT pick target;
        // placeNearTarget starts off.
        rows(id("key", null), ticks("duration").initial("60"), vec("point", false, POINT),
                choice("color", COLORS), toggle("placeNearTarget", false));
    }

    @Override
    protected String getStepType() {
        return "shared_text";
    }
}
