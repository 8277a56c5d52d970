/*
 * Builds the fixed editor form for a set_block step. The block and its properties come first, then
 * the region corners, nbt, the display and particle toggles, the entrance settings, link id and
 * direction.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "set_block" step. */
public final class SetBlockScreen extends AbstractStepEditorScreen {
    public SetBlockScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public SetBlockScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("set_block"), scene, sceneIndex, parent, editIndex, step);
        // Only the first corner gets true; the second gets false. The two toggles after nbt both
        // start on, and the block id row limits its input to blocks.
        rows(id("block", IdFieldMode.BLOCK), properties("blockProperties"), pos("blockPos", true, POS1),
                pos("blockPos2", false, POS2), text("nbt"), toggle("immediateDisplay", true), toggle("spawnParticles", true),
                choice("entranceAnimation", ENTRANCES), ticks("entranceDuration"), ticks("entranceInterval"),
                toggle("smartDisplay", true), text("linkId"), choice("direction", DIRECTIONS));
    }

    @Override
    protected String getStepType() {
        return "set_block";
    }
}
