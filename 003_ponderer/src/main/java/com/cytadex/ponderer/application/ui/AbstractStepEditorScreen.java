package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.editor.capture.CoordPickState;
import com.cytadex.ponderer.editor.capture.NbtPickState;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.editor.preview.SceneEditorPreview;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Base of the step editor screens: a form that builds one step and saves it into the segment being
 * edited, replacing the step at editIndex, or inserting it after insertAfterIndex (appending when
 * that is -1). A StepEditorTarget, when set, takes the step and the way back instead of the scene
 * editor. Forms made of {@link StepFieldRow}s need no more than their rows and step type.
 */
public abstract class AbstractStepEditorScreen extends AbstractInventoryPickerFormScreen
        implements FeedbackTarget, PointPickButtonHost, NbtPickButtonHost {
    protected final DslScene scene;
    protected final int sceneIndex;
    protected final SceneEditorScreen parent;
    protected final int editIndex;
    @Nullable
    protected final DslScene.DslStep existingStep;
    /** The rows of a row-built form, in the order they show. */
    protected final List<StepFieldRow> rows = new ArrayList<>();
    protected int insertAfterIndex = -1;
    protected boolean attachKeyFrame;
    @Nullable
    private StepEditorTarget stepTarget;
    @Nullable
    private Map<String, String> pendingPickRestore;
    private boolean populated;

    protected AbstractStepEditorScreen(Component title, DslScene scene, int sceneIndex, SceneEditorScreen parent,
                                       int editIndex, @Nullable DslScene.DslStep existing) {
        super(parent, "ponderer.ui.scope.editor", title.getString(), 300);
        this.scene = scene;
        this.sceneIndex = sceneIndex;
        this.parent = parent;
        this.editIndex = editIndex;
        this.existingStep = existing;
    }

    /** The title key of a step type, as the step list shows it. */
    protected static Component typeTitle(String type) {
        return Component.translatable("ponderer.ui.step.type." + type);
    }

    protected abstract String getStepType();

    /** The rows of a row-built form, in the order they show. */
    protected final void rows(StepFieldRow... added) {
        rows.addAll(List.of(added));
    }

    @Override
    protected String getHeaderTitle() {
        return UIText.of("ponderer.ui.step.type." + getStepType().toLowerCase(Locale.ROOT));
    }

    /** A new step can be saved as it stands; an edited one once something changed. */
    @Override
    protected boolean isSaveButtonActive() {
        return !isEditMode() || super.isSaveButtonActive();
    }

    protected boolean showsKeyFrame() {
        return true;
    }

    protected boolean isEditMode() {
        return editIndex >= 0;
    }

    public AbstractStepEditorScreen setInsertAfterIndex(int index) {
        insertAfterIndex = index;
        return this;
    }

    public AbstractStepEditorScreen setStepTarget(StepEditorTarget target) {
        stepTarget = target;
        return this;
    }

    /** The form state the next layout restores, as a pick or a child screen hands it back. */
    public void setPendingPickRestore(Map<String, String> state) {
        pendingPickRestore = new HashMap<>(state);
    }

    /** The edited step is read into the form once, before the first layout, when the subclass fields exist. */
    @Override
    protected void init() {
        if (!populated) {
            populated = true;
            if (existingStep != null) populateFromStep(existingStep);
            markStateSaved();
        }
        if (pendingPickRestore != null) {
            restoreSnapshot(pendingPickRestore);
            pendingPickRestore = null;
        }
        super.init();
    }

    @Override
    protected final void collectFormEntries(List<DeclarativeFormEntry> entries) {
        collectStepEntries(entries);
        if (stepTarget != null) stepTarget.collectFormEntries(this, entries);
        if (showsKeyFrame()) entries.add(FieldSpecs.toggle("ponderer.ui.key_frame", "ponderer.ui.key_frame.tooltip",
                () -> attachKeyFrame, () -> attachKeyFrame = !attachKeyFrame));
    }

    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        for (StepFieldRow row : rows) entries.add(row.entry());
    }

    protected void populateFromStep(DslScene.DslStep step) {
        attachKeyFrame = Boolean.TRUE.equals(step.attachKeyFrame);
        for (StepFieldRow row : rows) row.read(step);
    }

    /** The step the rows describe, or null after telling what is wrong. */
    @Nullable
    protected DslScene.DslStep buildStep() {
        return buildRowStep();
    }

    @Nullable
    protected final DslScene.DslStep buildRowStep() {
        clearStatusMessages();
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = getStepType();
        for (StepFieldRow row : rows) if (!row.write(step, this, existingStep)) return null;
        return step;
    }

    @Nullable
    protected DslScene.DslStep buildStepForSave() {
        return buildStep();
    }

    @Override
    protected boolean saveEdits() {
        DslScene.DslStep step = buildStepForSave();
        if (step == null || !commitStep(step)) return false;
        markStateSaved();
        closeAfterStepSave();
        return true;
    }

    @Override
    protected Map<String, String> snapshotState() {
        return snapshotForm();
    }

    @Override
    protected void restoreSnapshot(Map<String, String> snapshot) {
        for (var participant : participants()) participant.restoreSnapshot(snapshot);
        attachKeyFrame = Boolean.parseBoolean(snapshot.getOrDefault("attachKeyFrame", Boolean.toString(attachKeyFrame)));
        for (StepFieldRow row : rows) row.restore(snapshot);
        restoreCustomSnapshot(snapshot);
    }

    /** The form's values by key: the form entries', the rows', and what the subclass adds. */
    public Map<String, String> snapshotForm() {
        Map<String, String> snapshot = new HashMap<>();
        for (var participant : participants()) participant.captureSnapshot(snapshot);
        snapshot.put("attachKeyFrame", Boolean.toString(attachKeyFrame));
        for (StepFieldRow row : rows) row.snapshot(snapshot);
        appendCustomSnapshot(snapshot);
        return snapshot;
    }

    private List<SnapshotParticipant> participants() {
        List<SnapshotParticipant> participants = new ArrayList<>(formEntries());
        if (stepTarget != null) stepTarget.configureFormState(this, participants);
        return participants;
    }

    protected void appendCustomSnapshot(Map<String, String> snapshot) {
    }

    protected void restoreCustomSnapshot(Map<String, String> snapshot) {
    }

    /** Reopens this editor with its form set to the state handed back. */
    protected SnapshotReturnContext createReturnContext() {
        return state -> {
            setPendingPickRestore(state);
            Minecraft.getInstance().setScreen(this);
        };
    }

    /** The value as a number, or null after telling which field does not hold one. */
    @Nullable
    protected Double parseDouble(String value, String label) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            setErrorMessage(UIText.of("ponderer.ui.step.error.number", label, value));
            return null;
        }
    }

    @Nullable
    protected Integer parseInt(String value, String label) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            setErrorMessage(UIText.of("ponderer.ui.step.error.integer", label, value));
            return null;
        }
    }

    protected static int parseIntOr(@Nullable String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Whether an interface is shown where this step stands: a show_interface before it that no
     * hide_interface or show_structure has ended since. Points are then picked on the interface.
     */
    protected boolean hasInterfaceBeforeStep() {
        List<DslScene.DslStep> steps = scene.scenes == null || sceneIndex >= scene.scenes.size()
                || scene.scenes.get(sceneIndex).steps == null ? List.of() : scene.scenes.get(sceneIndex).steps;
        int end = isEditMode() ? editIndex : insertAfterIndex >= 0 ? insertAfterIndex + 1 : steps.size();
        boolean shown = false;
        for (int i = 0; i < Math.min(end, steps.size()); i++) {
            String type = steps.get(i).type == null ? "" : steps.get(i).type.toLowerCase(Locale.ROOT);
            if (type.equals("show_interface")) shown = true;
            else if (type.equals("hide_interface") || type.equals("show_structure")) shown = false;
        }
        return shown;
    }

    /** Puts the step in its place and saves; false after reporting a failed save. */
    protected boolean commitStep(DslScene.DslStep step) {
        step.attachKeyFrame = attachKeyFrame ? Boolean.TRUE : null;
        if (stepTarget != null) {
            stepTarget.save(editIndex, insertAfterIndex, step);
            return true;
        }
        DslScene.SceneSegment segment = scene.scenes.get(sceneIndex);
        List<DslScene.DslStep> steps = segment.steps == null ? new ArrayList<>() : new ArrayList<>(segment.steps);
        if (editIndex >= 0 && editIndex < steps.size()) {
            // The form does not carry the step's id and extension data, so the replaced step's stay.
            DslScene.DslStep previous = steps.get(editIndex);
            step.id = previous.id;
            step.extensionData = previous.extensionData;
            steps.set(editIndex, step);
        } else {
            steps.add(insertAfterIndex >= 0 ? Math.min(insertAfterIndex + 1, steps.size()) : steps.size(), step);
        }
        WorkspaceResults.LocalSaveResult result = parent.saveSteps(sceneIndex, steps);
        if (!result.isSuccess()) {
            setErrorMessage(WorkspaceMessages.saveError(result));
            return false;
        }
        return true;
    }

    protected void closeAfterStepSave() {
        Minecraft.getInstance().setScreen(stepTarget != null ? stepTarget.returnScreen() : parent);
    }

    /** Leaving without saving goes back to the scene editor, asking first on a changed form (or to the target's screen). */
    @Override
    protected void attemptBackToParent() {
        if (stepTarget == null) super.attemptBackToParent();
        else Minecraft.getInstance().setScreen(stepTarget.returnScreen());
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        if (level == FeedbackLevel.ERROR) setErrorMessage(message.getString());
        else setInfoMessage(message.getString());
    }

    /**
     * A pick button: the point picked in the scene editor's preview, shown where this step stands,
     * fills the x/y/z fields of the target (a point on the interface for a UI target; a block corner
     * for a block position, a face centre otherwise). An editor with a target of its own has no
     * preview to return to; there the block picked in the world fills them.
     */
    @Override
    public void startPointPickFromButton(PickState.TargetField target, boolean halfOffset) {
        if (stepTarget != null) {
            CoordPickState.start(snapshotForm(), createReturnContext(), pointPickKey(target), halfOffset);
            return;
        }
        PickState.start(snapshotForm(), createReturnContext(), pointPickKey(target));
        SceneEditorPreview.PointPickMode mode = picksOnInterface(target) ? null
                : pointPickFieldType(target, halfOffset) == FieldType.BLOCK_POSITION
                ? SceneEditorPreview.PointPickMode.BLOCK : SceneEditorPreview.PointPickMode.FACE_CENTER;
        int steps = scene.scenes.get(sceneIndex).steps == null ? 0 : scene.scenes.get(sceneIndex).steps.size();
        int step = isEditMode() ? editIndex : insertAfterIndex >= 0 ? insertAfterIndex + 1 : steps - 1;
        if (!parent.startPreviewPick(Math.min(step, steps - 1), mode, PickState::complete)) PickState.cancelPick();
    }

    /** Whether the target's point is picked on the interface panel rather than in the scene. */
    protected boolean picksOnInterface(PickState.TargetField target) {
        return pointPickFieldType(target, false) == FieldType.UI_POSITION;
    }

    /** The form key of the x/y/z fields a pick target fills: the row picked for it, else the usual step field. */
    protected String pointPickKey(PickState.TargetField target) {
        for (StepFieldRow row : rows) if (row.pickTarget() == target) return row.field();
        return switch (target) {
            case POINT, UI_POINT -> "point";
            case LOOK_AT -> "lookAt";
            case POS1 -> "pos";
            case POS2 -> "pos2";
        };
    }

    /** An NBT pick button: the NBT of the block entity picked in the world fills the field under key. */
    @Override
    public void startNbtPickFromButton(String key, boolean forList) {
        NbtPickState.start(snapshotForm(), createReturnContext(), key);
    }
}
