/*
 * Edits a replace_blocks step with the shared step editor by declaring its field rows: a block id,
 * block properties, two positions tied to the POS1 and POS2 pick targets, and a spawnParticles
 * toggle. getStepType gives the same key that builds the title.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "replace_blocks" step. */
public final class ReplaceBlocksScreen extends AbstractStepEditorScreen {
    public ReplaceBlocksScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        // The add form passes editIndex -1 and no step; the other constructor edits the existing
        // step at editIndex.
        this(scene, sceneIndex, parent, -1, null);
    }

    public ReplaceBlocksScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("replace_blocks"), scene, sceneIndex, parent, editIndex, step);
        // Rows are declared in the order they are listed here, which is the order the fields
        // appear in.
        rows(id("block", IdFieldMode.BLOCK), properties("blockProperties"), pos("blockPos", true, POS1),
                pos("blockPos2", false, POS2), toggle("spawnParticles", true));
    }

    @Override
    protected String getStepType() {
        return "replace_blocks";
    }
}
