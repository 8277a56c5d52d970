package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "show_interface" step. */
public final class ShowInterfaceScreen extends AbstractStepEditorScreen {
    public ShowInterfaceScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ShowInterfaceScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("show_interface"), scene, sceneIndex, parent, editIndex, step);
        rows(choice("interfaceSource", "block", "held_item", "ui_id"), optionalId("block", IdFieldMode.BLOCK),
                optionalId("item", IdFieldMode.ITEM), text("uiId"));
    }

    @Override
    protected String getStepType() {
        return "show_interface";
    }

    /** The id the chosen source reads must be given; the others are dropped. */
    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        DslScene.DslStep step = super.buildStep();
        if (step == null) return null;
        String source = step.interfaceSource == null ? "block" : step.interfaceSource;
        String id = switch (source) {
            case "held_item" -> step.item;
            case "ui_id" -> step.uiId;
            default -> step.block;
        };
        if (id == null) {
            String field = source.equals("held_item") ? "item" : source.equals("ui_id") ? "uiId" : "block";
            setErrorMessage(UIText.of("ponderer.ui.step.error.required", UIText.of("ponderer.ui.step.field." + field)));
            return null;
        }
        if (!source.equals("held_item")) step.item = null;
        if (!source.equals("ui_id")) step.uiId = null;
        if (!source.equals("block")) step.block = null;
        return step;
    }
}
