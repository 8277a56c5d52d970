package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the step editor screens: a form of text fields that builds one step and saves it into
 * the segment being edited, replacing the step at editIndex or appending when editIndex is -1.
 */
public abstract class AbstractStepEditorScreen extends Screen implements FeedbackTarget {
    protected final DslScene scene;
    protected final int sceneIndex;
    protected final SceneEditorScreen parent;
    protected final int editIndex;
    @Nullable
    protected final DslScene.DslStep existingStep;
    @Nullable
    private List<StepTextFieldHandle> textFields;
    @Nullable
    private PonderButton saveButton;
    @Nullable
    private String infoMessage;
    @Nullable
    private String errorMessage;

    protected AbstractStepEditorScreen(Component title, DslScene scene, int sceneIndex, SceneEditorScreen parent,
                                       int editIndex, @Nullable DslScene.DslStep existing) {
        super(title);
        this.scene = scene;
        this.sceneIndex = sceneIndex;
        this.parent = parent;
        this.editIndex = editIndex;
        this.existingStep = existing;
    }

    /** One row per text field, then the save and cancel buttons. */
    @Override
    protected void init() {
        int x = width / 2 - 50;
        int y = 40;
        for (StepTextFieldHandle field : textFields()) {
            field.attach(addRenderableWidget(new HintableTextFieldWidget(font, x, y, 150, 20)));
            y += 26;
        }
        saveButton = addRenderableWidget(new PonderButton(x, y + 10, 70, 20));
        saveButton.withCallback(this::save);
        saveButton.active = isSaveButtonActive();
        PonderButton cancel = addRenderableWidget(new PonderButton(x + 80, y + 10, 70, 20));
        cancel.withCallback(this::onClose);
    }

    @Override
    public void tick() {
        if (saveButton != null) saveButton.active = isSaveButtonActive();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        for (StepTextFieldHandle field : textFields()) {
            EditBox widget = field.widget();
            if (widget != null) graphics.drawString(font, field.key(),
                    widget.getX() - font.width(field.key()) - 6, widget.getY() + 6, 0xA0A0A0);
        }
        if (saveButton != null) {
            graphics.drawCenteredString(font, Component.translatable("gui.done"),
                    saveButton.getX() + 35, saveButton.getY() + 6, saveButton.active ? 0xFFFFFF : 0x808080);
            graphics.drawCenteredString(font, Component.translatable("gui.cancel"),
                    saveButton.getX() + 115, saveButton.getY() + 6, 0xFFFFFF);
        }
        if (errorMessage != null) graphics.drawCenteredString(font, errorMessage, width / 2, height - 20, 0xFF5555);
        else if (infoMessage != null) graphics.drawCenteredString(font, infoMessage, width / 2, height - 20, 0xFFFF55);
    }

    /** Leaving without saving goes back to the scene editor. */
    @Override
    public void onClose() {
        Minecraft.getInstance().setScreen(parent);
    }

    protected boolean isSaveButtonActive() {
        return true;
    }

    /** The step the form describes, or null after reporting why there is none. */
    @Nullable
    protected abstract DslScene.DslStep buildStep();

    @Nullable
    protected DslScene.DslStep buildStepForSave() {
        return buildStep();
    }

    private void save() {
        DslScene.DslStep step = buildStepForSave();
        if (step != null && commitStep(step)) closeAfterStepSave();
    }

    protected void setInfoMessage(String message) {
        infoMessage = message;
        errorMessage = null;
    }

    protected void setErrorMessage(String message) {
        errorMessage = message;
        infoMessage = null;
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        if (level == FeedbackLevel.ERROR) setErrorMessage(message.getString());
        else setInfoMessage(message.getString());
    }

    /** The form's field values by field key. */
    protected Map<String, String> snapshotForm() {
        Map<String, String> snapshot = new HashMap<>();
        for (StepTextFieldHandle field : textFields()) snapshot.put(field.key(), field.getValue());
        return snapshot;
    }

    /** Reopens this editor with the fields named in the state set to its values. */
    protected SnapshotReturnContext createReturnContext() {
        return state -> {
            for (StepTextFieldHandle field : textFields()) {
                if (state.containsKey(field.key())) field.setValue(state.get(field.key()));
            }
            Minecraft.getInstance().setScreen(this);
        };
    }

    /** Puts the step into the segment and saves the scene; false after reporting a failed save. */
    protected boolean commitStep(DslScene.DslStep step) {
        DslScene.SceneSegment segment = scene.scenes.get(sceneIndex);
        List<DslScene.DslStep> steps = segment.steps == null ? new ArrayList<>() : new ArrayList<>(segment.steps);
        if (editIndex >= 0 && editIndex < steps.size()) {
            // The form does not carry the step's id and extension data, so the replaced step's stay.
            DslScene.DslStep previous = steps.get(editIndex);
            step.id = previous.id;
            step.extensionData = previous.extensionData;
            steps.set(editIndex, step);
        } else {
            steps.add(step);
        }
        WorkspaceResults.LocalSaveResult result = parent.saveSteps(sceneIndex, steps);
        if (!result.isSuccess()) {
            setErrorMessage(WorkspaceMessages.saveError(result));
            return false;
        }
        return true;
    }

    protected void closeAfterStepSave() {
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * The StepTextFieldHandle fields the subclasses declare, base classes' first. They are read
     * once, after construction, since the subclass fields do not exist while this constructor runs.
     */
    private List<StepTextFieldHandle> textFields() {
        if (textFields != null) return textFields;
        List<StepTextFieldHandle> found = new ArrayList<>();
        for (Class<?> type = getClass(); type != AbstractStepEditorScreen.class; type = type.getSuperclass()) {
            List<StepTextFieldHandle> declared = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() != StepTextFieldHandle.class || Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    declared.add((StepTextFieldHandle) field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            found.addAll(0, declared);
        }
        textFields = found;
        return found;
    }
}
