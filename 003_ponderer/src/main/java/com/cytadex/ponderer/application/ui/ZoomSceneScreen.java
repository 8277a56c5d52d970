/*
 * Lays out the rows of a zoom step: a required scale starting at 1.5, an optional point picked in
 * the world and a duration starting at 20 ticks. It then adds one check to the shared build.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "zoom_scene" step. */
public final class ZoomSceneScreen extends AbstractStepEditorScreen {
    public ZoomSceneScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ZoomSceneScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("zoom_scene"), scene, sceneIndex, parent, editIndex, step);
        rows(decimal("scale", true).initial("1.5"), vec("point", false, POINT), ticks("duration").initial("20"));
    }

    @Override
    protected String getStepType() {
        return "zoom_scene";
    }

    /** A scale of zero or less is refused, as the scene would drop the step. */
    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        DslScene.DslStep step = super.buildStep();
        // The negated test also rejects NaN, which a plain scale <= 0 test would let through.
        // Values such as 0 or -1 are refused.
        if (step != null && !(step.scale > 0)) {
            setErrorMessage(UIText.of("ponderer.ui.step.error.positive", UIText.of("ponderer.ui.step.field.scale")));
            return null;
        }
        return step;
    }
}
