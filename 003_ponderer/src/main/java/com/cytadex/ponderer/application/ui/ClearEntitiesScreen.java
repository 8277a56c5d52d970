/*
 * One editor serves both clear_entities and clear_item_entities, and the type string passed in
 * selects the rows. The item variant starts with an optional item id and the entity variant with
 * an optional entity id. Both share a link id, a fullScene toggle starting off, and two positions
 * picked through POS1 and POS2. Only the entity variant adds entrance animation, its duration and
 * a direction.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of clear_entities and clear_item_entities: which entities (by type or item, by link id,
 * in the whole scene or a block region) leave the scene.
 */
public final class ClearEntitiesScreen extends AbstractStepEditorScreen {
    private final String type;

    public ClearEntitiesScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(type, scene, sceneIndex, parent, -1, null);
    }

    public ClearEntitiesScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                               @Nullable DslScene.DslStep step) {
        super(typeTitle(type), scene, sceneIndex, parent, editIndex, step);
        this.type = type;
        // Any type other than clear_item_entities gets the entity layout; getStepType returns the
        // type as given.
        boolean items = type.equals("clear_item_entities");
        rows(items ? optionalId("item", IdFieldMode.ITEM) : optionalId("entity", IdFieldMode.ENTITY), text("linkId"),
                toggle("fullScene", false), pos("blockPos", false, POS1), pos("blockPos2", false, POS2));
        if (!items) rows(choice("entranceAnimation", ENTRANCES), ticks("entranceDuration"), choice("direction", DIRECTIONS));
    }

    @Override
    protected String getStepType() {
        return type;
    }
}
