/*
 * Builds the form of a create_entity step. It has an entity id, a "pos" vector picked through
 * POINT and given 2.5,1,2.5, and an optional lookAt vector picked through LOOK_AT. It adds decimal
 * yaw and pitch, NBT and link id text, and entrance animation, duration and direction.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/** Editor of a "create_entity" step. */
public final class CreateEntityScreen extends AbstractStepEditorScreen {
    public CreateEntityScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public CreateEntityScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("create_entity"), scene, sceneIndex, parent, editIndex, step);
        rows(id("entity", IdFieldMode.ENTITY), vec("pos", true, POINT).at(2.5, 1, 2.5),
                vec("lookAt", false, LOOK_AT), decimal("yaw", false), decimal("pitch", false), text("nbt"), text("linkId"),
                choice("entranceAnimation", ENTRANCES), ticks("entranceDuration"), choice("direction", DIRECTIONS));
    }

    @Override
    protected String getStepType() {
        return "create_entity";
    }
}
