package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.editor.capture.InterfaceCapture;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "show_interface" step. */
public final class ShowInterfaceScreen extends AbstractStepEditorScreen {
    /** The descriptor captured from a live interface (schema 2 JSON); when set the step holds it instead of an id. */
    @Nullable
    private String captured;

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

    /** The rows, then the button that captures the interface from the world (the form comes back when it ends). */
    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        super.collectStepEntries(entries);
        entries.add(FieldSpecs.labeledButton("ponderer.ui.show_interface.capture", "ponderer.ui.show_interface.capture.tooltip",
                () -> InterfaceCapture.start(snapshotForm(), createReturnContext()),
                () -> UIText.of(captured == null ? "ponderer.ui.show_interface.capture.none" : "ponderer.ui.show_interface.capture.held"),
                null));
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        captured = step.interfaceSpec == null ? null : step.interfaceSpec.toString();
    }

    @Override
    protected void appendCustomSnapshot(Map<String, String> snapshot) {
        if (captured != null) snapshot.put(InterfaceCapture.SNAPSHOT_KEY, captured);
    }

    /** A capture hands back its descriptor (when it was taken) and its notice. */
    @Override
    protected void restoreCustomSnapshot(Map<String, String> snapshot) {
        if (snapshot.containsKey(InterfaceCapture.SNAPSHOT_KEY)) captured = snapshot.get(InterfaceCapture.SNAPSHOT_KEY);
        if (snapshot.containsKey(InterfaceCapture.NOTICE_KEY)) setInfoMessage(UIText.of(snapshot.get(InterfaceCapture.NOTICE_KEY)));
    }

    /** The id the chosen source reads must be given (the others are dropped), unless a captured descriptor is held. */
    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        if (captured != null) {
            DslScene.DslStep step = buildRowStep();
            if (step != null) step.interfaceSpec = JsonParser.parseString(captured).getAsJsonObject();
            return step;
        }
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
