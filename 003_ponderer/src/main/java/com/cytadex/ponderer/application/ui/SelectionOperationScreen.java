/*
 * Builds the editor form for steps that act on a block region, with one screen class serving
 * several step types. Every constructor feeds into the last one, which chooses the rows from the
 * three flags and from the type string. The stored type is both the title key and the value
 * getStepType returns.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of the steps that act on a block region: hide_section, show_section_and_merge and
 * toggle_redstone_power. The flags say whether the type also takes a direction, a link id and a
 * duration.
 */
public final class SelectionOperationScreen extends AbstractStepEditorScreen {
    /**
     * Kept so that getStepType reports the same type the screen was opened with, since one class
     * covers several step types.
     */
    private final String type;

    /**
     * Creates a new step with no duration row: it passes false for duration, an edit index of -1
     * and no step.
     */
    public SelectionOperationScreen(String type, boolean direction, boolean link, DslScene scene, int sceneIndex,
                                    SceneEditorScreen parent) {
        this(type, direction, link, false, scene, sceneIndex, parent, -1, null);
    }

    public SelectionOperationScreen(String type, boolean direction, boolean link, boolean duration, DslScene scene,
                                    int sceneIndex, SceneEditorScreen parent) {
        this(type, direction, link, duration, scene, sceneIndex, parent, -1, null);
    }

    /**
     * Editing form without a duration row; the index and step given are passed through to the base
     * class.
     */
    public SelectionOperationScreen(String type, boolean direction, boolean link, DslScene scene, int sceneIndex,
                                    SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        this(type, direction, link, false, scene, sceneIndex, parent, editIndex, step);
    }

    public SelectionOperationScreen(String type, boolean direction, boolean link, boolean duration, DslScene scene,
                                    int sceneIndex, SceneEditorScreen parent, int editIndex,
                                    @Nullable DslScene.DslStep step) {
        super(typeTitle(type), scene, sceneIndex, parent, editIndex, step);
        this.type = type;
        // Both corners are always shown; the first gets true and the second false, and each fills
        // its own pick target, POS1 or POS2.
        rows(pos("blockPos", true, POS1), pos("blockPos2", false, POS2));
        if (direction) rows(choice("direction", DIRECTIONS));
        if (link) rows(text("linkId"));
        // When present, the duration starts at 20 ticks.
        if (duration) rows(ticks("duration").initial("20"));
        // Merging a section back in takes the entrance animation of the blocks it shows.
        if (type.equals("show_section_and_merge")) rows(choice("entranceAnimation", ENTRANCES),
                ticks("entranceDuration"), ticks("entranceInterval"), toggle("smartDisplay", true));
    }

    /**
     * Returns the type given at construction rather than a fixed name.
     */
    @Override
    protected String getStepType() {
        return type;
    }
}
