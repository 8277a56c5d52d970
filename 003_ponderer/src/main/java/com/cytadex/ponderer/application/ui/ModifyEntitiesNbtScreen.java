/*
 * Edits either of two entity-NBT step types with one screen, keyed by type. Both types share the
 * id, link, scope, region and NBT rows; only the entity type adds offset, duration and
 * walk-animation rows.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of modify_entities_nbt and modify_item_entities_nbt: the NBT merged into the chosen
 * entities; entities may also be moved by an offset over the duration.
 */
public final class ModifyEntitiesNbtScreen extends AbstractStepEditorScreen {
    /**
     * The step type passed in, returned by getStepType so saved steps keep the variant they were
     * opened with.
     */
    private final String type;

    public ModifyEntitiesNbtScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(type, scene, sceneIndex, parent, -1, null);
    }

    public ModifyEntitiesNbtScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                   @Nullable DslScene.DslStep step) {
        super(typeTitle(type), scene, sceneIndex, parent, editIndex, step);
        this.type = type;
        // Anything other than "modify_item_entities_nbt" is treated as the entity variant.
        boolean items = type.equals("modify_item_entities_nbt");
        rows(items ? optionalId("item", IdFieldMode.ITEM) : optionalId("entity", IdFieldMode.ENTITY), text("linkId"),
                toggle("fullScene", false), pos("blockPos", false, POS1), pos("blockPos2", false, POS2), text("nbt"));
        // Appended after the shared rows, so these appear last.
        if (!items) rows(vec("offset", false, null), ticks("duration"), toggle("walkAnimation", false));
    }

    @Override
    protected String getStepType() {
        return type;
    }
}
