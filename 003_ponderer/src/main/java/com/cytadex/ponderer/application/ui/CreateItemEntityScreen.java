/*
 * Builds the form of a create_item_entity step. It has an item id, an integer count that starts at
 * "1", and a "pos" vector picked through POINT and given 2.5,1.5,2.5. It adds a "motion" vector
 * with no pick target, plus NBT and link id text.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "create_item_entity" step. */
public final class CreateItemEntityScreen extends AbstractStepEditorScreen {
    public CreateItemEntityScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public CreateItemEntityScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("create_item_entity"), scene, sceneIndex, parent, editIndex, step);
        rows(id("item", IdFieldMode.ITEM), integer("count", false).initial("1"),
                vec("pos", true, POINT).at(2.5, 1.5, 2.5), vec("motion", false, null), text("nbt"), text("linkId"));
    }

    @Override
    protected String getStepType() {
        return "create_item_entity";
    }
}
