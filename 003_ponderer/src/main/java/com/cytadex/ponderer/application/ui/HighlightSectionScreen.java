/*
 * Edits a highlight_section step. Its rows are two corner positions picked as POS1 and POS2, a
 * colour chosen from COLORS, and a duration in ticks that starts at 40 for a new step.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "highlight_section" step. */
public final class HighlightSectionScreen extends AbstractStepEditorScreen {
    /**
     * Opens the editor for a new step: it passes an editIndex of -1 and no existing step.
     */
    public HighlightSectionScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public HighlightSectionScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("highlight_section"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("blockPos", true, POS1), pos("blockPos2", false, POS2), choice("color", COLORS),
                ticks("duration").initial("40"));
    }

    @Override
    protected String getStepType() {
        return "highlight_section";
    }
}
