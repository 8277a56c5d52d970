package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of rotate_section (rotation about each axis) and move_section (an offset). The section is
 * a linked one when a link id is given, else the block region.
 */
public final class SectionTransformScreen extends AbstractStepEditorScreen {
    private final String type;

    public SectionTransformScreen(String type, boolean rotate, DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(type, rotate, scene, sceneIndex, parent, -1, null);
    }

    public SectionTransformScreen(String type, boolean rotate, DslScene scene, int sceneIndex, SceneEditorScreen parent,
                                  int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle(type), scene, sceneIndex, parent, editIndex, step);
        this.type = type;
        rows(text("linkId"), pos("blockPos", false, POS1), pos("blockPos2", false, POS2));
        if (rotate) rows(decimal("rotX", false), decimal("rotY", false).initial("90"), decimal("rotZ", false));
        else rows(vec("offset", true, null).at(0, 1, 0));
        rows(ticks("duration").initial("20"));
    }

    @Override
    protected String getStepType() {
        return type;
    }
}
