/*
 * Edits one scene held by an EditorSession, with a live preview of the selected segment on the
 * left, its steps listed on the right and a toolbar along the bottom. Each edit copies the draft,
 * changes the copy and passes it to save. save merges the copy against its BASELINES entry and the
 * file, then reloads local scenes. Only a persisted outcome replaces the draft and, for step
 * edits, enters the segment's UndoManager. report turns each outcome into the message line and
 * rebuilds the widgets, so init rebuilds the list and toolbar from the draft after every change.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.api.SaveOutcome;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.application.ui.widgets.AbstractReadonlyDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.FullButtonListEntry;
import com.cytadex.ponderer.application.ui.widgets.PonderIconStencils;
import com.cytadex.ponderer.application.ui.widgets.PondererGuiIcons;
import com.cytadex.ponderer.application.ui.widgets.SceneStepListEntry;
import com.cytadex.ponderer.editor.api.EditCommand;
import com.cytadex.ponderer.editor.preview.SceneEditorPreview;
import com.cytadex.ponderer.editor.session.EditorSession;
import com.cytadex.ponderer.editor.session.UndoManager;
import com.cytadex.ponderer.runtime.api.PlaybackUiExtensions;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneStepTypes;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.workspace.api.SceneRepository;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * The scene editor: the scene's segments, the steps of the selected one and a live preview of it.
 * Every change is saved at once, merged with changes made to the scene's file meanwhile; changes
 * to the steps can be undone and redone per segment.
 */
public class SceneEditorScreen extends Screen {
    /**
     * The document each scene was opened or last saved as, by identity: the base its next save
     * merges against. Dropped when the world changes, since a server pull may rewrite the files.
     */
    private static final Map<String, DslScene> BASELINES = new HashMap<>();
    /** The built-in types a step editor can add, in the order they are offered. */
    private static final List<String> ADDABLE_TYPES = List.of("show_structure", "show_extra_structure", "idle", "text",
            "shared_text", "create_entity", "create_item_entity", "rotate_camera_y", "zoom_scene", "highlight_section",
            "show_controls", "show_interface", "interface_panel", "change_interface_slot", "click_interface",
            "encapsulate_bounds", "play_sound", "set_block", "destroy_block", "replace_blocks", "hide_section",
            "show_section_and_merge", "toggle_redstone_power", "rotate_section", "move_section",
            "modify_block_entity_nbt", "spawn_particles", "indicate_redstone", "indicate_success", "clear_entities",
            "clear_item_entities", "modify_entities_nbt", "modify_item_entities_nbt");
    /**
     * Height of a step row; it is also the unit for scrolling the list to the focused step.
     */
    private static final int ROW_HEIGHT = 24;

    private final EditorSession session;
    /**
     * One undo history per segment index, created on first use. Because the key is the index,
     * takeFileChanges drops all histories when the segments change.
     */
    private final Map<Integer, UndoManager> histories = new HashMap<>();
    /** Steps picked for copying, by identity, each with the clipboard copy taken when it was picked. */
    private final Map<DslScene.DslStep, DslScene.DslStep> copied = new IdentityHashMap<>();
    private final SceneEditorPreview preview = new SceneEditorPreview();
    /** Toolbar buttons with the label drawn on each. */
    private final Map<PonderButton, String> toolbar = new LinkedHashMap<>();
    /**
     * Index of the segment shown by the list and the preview; it starts at the index the editor
     * was opened with.
     */
    private int segment;
    private boolean previewShown = true;
    /** The step the preview seeks to when it is loaded again. */
    private int focusedStep;
    @Nullable
    private ConfigScreenList list;
    @Nullable
    private String message;
    private boolean messageIsError;

    public SceneEditorScreen(DslScene scene, int sceneIndex) {
        super(Component.literal(String.valueOf(scene.sceneKey())));
        this.session = new EditorSession(scene, sceneIndex);
        this.segment = sceneIndex;
        // putIfAbsent keeps an existing baseline, so an editor reopened on a scene saved earlier
        // in the session merges against the last saved document rather than this copy.
        BASELINES.putIfAbsent(scene.identity(), SceneCodec.copy(scene));
        preview.enablePlaybackControl();
        // Playing a step from the preview plays the step under its cursor.
        preview.setStepPreviewAction(() -> preview.playStep(preview.stepAtCursor()));
    }

    /**
     * Shows this editor with the live preview at the step and starts a point pick in it: on the
     * interface when mode is null. False when the preview has no scene to pick in.
     */
    boolean startPreviewPick(int step, @Nullable SceneEditorPreview.PointPickMode mode, Consumer<Vec3> onPicked) {
        focusedStep = step;
        previewShown = true;
        // setScreen makes this screen current, so its init runs and loads the preview at
        // focusedStep before the pick starts.
        net.minecraft.client.Minecraft.getInstance().setScreen(this);
        return mode == null ? preview.startUiPointPick(onPicked) : preview.startPointPick(mode, onPicked);
    }

    public static void resetSession() {
        BASELINES.clear();
    }

    /**
     * Saves the scene with the segment's steps replaced, merged with changes made to its file
     * meanwhile, and reloads the scenes. A failed save changes nothing.
     */
    WorkspaceResults.LocalSaveResult saveSteps(int segment, List<DslScene.DslStep> steps) {
        // The command replaces the whole step list, so undoing this save restores the list as it
        // was before.
        return changeSteps(segment, list -> {
            list.clear();
            list.addAll(steps);
        }).persistence();
    }

    /** Applies the command to the segment's steps and saves; only a saved change enters the undo history. */
    private SaveOutcome changeSteps(int segment, EditCommand command) {
        // The change is made on a copy, so a failed save leaves the session's draft untouched.
        DslScene edited = SceneCodec.copy(session.draft());
        DslScene.SceneSegment target = edited.scenes.get(segment);
        // A segment without steps is treated as an empty list, and the command works on a fresh
        // list rather than on the draft's own.
        List<DslScene.DslStep> steps = target.steps == null ? new ArrayList<>() : new ArrayList<>(target.steps);
        command.apply(steps);
        target.steps = steps;
        // After a merge, undo goes back to the steps the file held before this save, so that it
        // takes back only this change and keeps the ones made to the file meanwhile.
        List<DslScene.DslStep> onFile = fileSteps(target.id);
        SaveOutcome outcome = save(edited);
        if (outcome.persisted()) {
            // session.execute works on the selected segment, so the edited segment is selected for
            // it and the shown segment is selected again afterwards.
            session.selectSegment(segment);
            // When the save merged and the file could be read, the history entry holds only the
            // file's prior steps; otherwise the command itself is recorded.
            if (outcome.merged() && onFile != null) history(segment).saveState(onFile);
            else session.execute(command, history(segment));
            // The saved document, merged changes included, becomes the draft.
            session.acceptSaved(outcome.document());
            session.selectSegment(this.segment);
        }
        // The outcome is reported whether or not it persisted.
        report(outcome);
        return outcome;
    }

    /** The steps of the segment as the scene's file holds them now; null when it cannot be read. */
    @Nullable
    private List<DslScene.DslStep> fileSteps(@Nullable String segmentId) {
        try {
            // Reads the file fresh on each call and matches the segment by id, with Objects.equals
            // letting a null id match a null id. A matched segment with no steps yields an empty
            // list, and no match yields null.
            return SceneCodec.decode(Files.readString(Path.of(session.draft().sourceFile))).scenes.stream()
                    .filter(segment -> Objects.equals(segment.id, segmentId)).findFirst()
                    .map(segment -> segment.steps == null ? List.<DslScene.DslStep>of() : segment.steps).orElse(null);
        } catch (IOException | RuntimeException e) {
            // Any read or decode failure gives null, which makes changeSteps record the command
            // instead.
            return null;
        }
    }

    /**
     * Takes the scene as its file holds it when the file changed while the editor was away (an AI
     * run saved it). A segment whose steps changed can undo back to the steps shown before; when
     * the segments themselves changed, their histories no longer fit and are dropped.
     */
    private void takeFileChanges() {
        DslScene draft = session.draft();
        DslScene onFile;
        try {
            onFile = SceneCodec.decode(Files.readString(Path.of(draft.sourceFile)));
        } catch (IOException | RuntimeException e) {
            // An unreadable file leaves the editor on its current draft.
            return;
        }
        // A file that decodes to null or to a different scene id is ignored.
        if (onFile == null || !Objects.equals(onFile.id, draft.id)) return;
        DslScene shown = SceneCodec.copy(draft);
        // Both sides are sanitized before they are compared, so differences that sanitizing
        // removes do not count as file changes.
        WorkspaceAccess.get().scenes().sanitizeScene(onFile);
        WorkspaceAccess.get().scenes().sanitizeScene(shown);
        // Identical encodings mean nothing changed on disk.
        if (SceneCodec.encode(onFile).equals(SceneCodec.encode(shown))) return;
        // When the segment ids are the same and in the same order, each segment is compared by its
        // JSON. Each changed segment gets an undo entry holding the steps the draft showed before.
        if (segmentIds(onFile).equals(segmentIds(shown))) {
            for (int i = 0; i < shown.scenes.size(); i++) {
                if (!json(onFile.scenes.get(i)).equals(json(shown.scenes.get(i)))) {
                    List<DslScene.DslStep> before = draft.scenes.get(i).steps;
                    history(i).saveState(before == null ? List.of() : before);
                }
            }
        } else {
            // Added, removed or reordered segments shift the indices the histories are keyed by,
            // so every history is dropped.
            histories.clear();
        }
        // The file's document keeps the draft's path, so later saves and file reads use the same
        // file.
        onFile.sourceFile = draft.sourceFile;
        session.acceptSaved(onFile);
        // The file's version becomes the merge base for the next save.
        BASELINES.put(onFile.identity(), SceneCodec.copy(onFile));
        // Clamps the shown segment into the new range. For example, with 2 segments left and
        // segment 3 shown it becomes 1, and with no segments it becomes 0.
        segment = Math.min(segment, Math.max(0, onFile.scenes == null ? 0 : onFile.scenes.size() - 1));
        session.selectSegment(segment);
    }

    private static List<String> segmentIds(DslScene scene) {
        return scene.scenes == null ? List.of() : scene.scenes.stream().map(segment -> segment.id).toList();
    }

    private static String json(DslScene.SceneSegment segment) {
        // A one-segment document is encoded so that single segments can be compared with the same
        // codec used for whole scenes.
        DslScene holder = new DslScene();
        holder.scenes = List.of(segment);
        return SceneCodec.encode(holder);
    }

    /** Saves a change to the scene outside its steps (tags, structure); it is not undone with the steps. */
    private void changeScene(Consumer<DslScene> change) {
        DslScene edited = SceneCodec.copy(session.draft());
        change.accept(edited);
        SaveOutcome outcome = save(edited);
        // Only the draft changes; no undo history is touched.
        if (outcome.persisted()) session.acceptSaved(outcome.document());
        report(outcome);
    }

    private void undo(boolean redo) {
        UndoManager history = history(segment);
        // With nothing to undo or redo, nothing is saved or reported.
        if (!(redo ? session.redo(history) : session.undo(history))) return;
        // The draft after the undo or redo step is saved whole, from a copy.
        SaveOutcome outcome = save(SceneCodec.copy(session.draft()));
        // A save that fails takes the step back, so the draft stays as the file has it.
        if (!outcome.persisted()) {
            // The opposite call reverses the step, restoring both the draft and the history
            // position.
            if (redo) session.undo(history);
            else session.redo(history);
        } else {
            session.acceptSaved(outcome.document());
        }
        report(outcome);
    }

    private SaveOutcome save(DslScene edited) {
        DslScene draft = session.draft();
        SceneRepository.EditedScene saved = WorkspaceAccess.get().scenes().saveEdit(BASELINES.get(draft.identity()),
                edited, draft.sourceFile == null ? null : Path.of(draft.sourceFile), false);
        // A failed save returns no document, so callers leave the draft as it was.
        if (!saved.result().isSuccess()) return new SaveOutcome(saved.result(), session.version(), null, null);
        DslScene document = saved.document();
        // The path the repository wrote to becomes the document's source file, used by the next
        // save and by file reads.
        document.sourceFile = saved.result().path().toString();
        // The saved document differs from the edit when the file held changes of its own.
        boolean merged = !SceneCodec.encode(document).equals(SceneCodec.encode(edited));
        // The saved document becomes the next save's merge base.
        BASELINES.put(document.identity(), SceneCodec.copy(document));
        RuntimeException refreshFailure = null;
        // A reload failure does not undo the save: the outcome still counts as persisted, and
        // report shows the failure message.
        try {
            PondererClientCommands.reloadLocalOrThrow();
        } catch (RuntimeException failure) {
            SceneRefreshCoordinator.reportFailure(failure);
            refreshFailure = failure;
        }
        return new SaveOutcome(saved.result(), session.version(), refreshFailure, document, merged);
    }

    private void report(SaveOutcome outcome) {
        messageIsError = !outcome.persisted() || outcome.refreshFailure() != null;
        // The order matters: a failed save is reported first, then a reload failure after a good
        // save, and then success, which says when the save merged changes.
        message = !outcome.persisted() ? WorkspaceMessages.saveError(outcome.persistence())
                : outcome.refreshFailure() != null
                ? UIText.of("ponderer.ui.save_error.refresh_after_save", outcome.refreshFailure().getMessage())
                : UIText.of(outcome.merged() ? "ponderer.ui.scene_editor.saved_merged" : "ponderer.ui.scene_editor.saved");
        // Widgets are rebuilt only while this screen is displayed; when it is shown again, init
        // rebuilds them from the draft.
        if (minecraft != null && minecraft.screen == this) rebuildWidgets();
    }

    private UndoManager history(int segment) {
        return histories.computeIfAbsent(segment, index -> new UndoManager());
    }

    private List<DslScene.DslStep> steps() {
        return session.steps();
    }

    private List<DslScene.SceneSegment> segments() {
        // A scene without segments reads as an empty list.
        return session.draft().scenes == null ? List.of() : session.draft().scenes;
    }

    private void selectSegment(int index) {
        segment = index;
        session.selectSegment(index);
        // The new segment starts focused on its first step.
        focusedStep = 0;
        rebuildWidgets();
    }

    private void move(int index, int delta) {
        // A move past either end of the list does nothing.
        if (index + delta < 0 || index + delta >= steps().size()) return;
        // The preview follows the step to its new place.
        focusedStep = index + delta;
        changeSteps(segment, steps -> Collections.swap(steps, index, index + delta));
    }

    private void remove(int index) {
        // Focus goes to the step before the removed one, or to 0 when the first step is removed.
        focusedStep = Math.max(0, index - 1);
        changeSteps(segment, steps -> steps.remove(index));
    }

    private void copy(int index) {
        // A plain copy replaces the selection with this step alone.
        copied.clear();
        toggleCopy(index);
    }

    /** Adds the step to the copied ones or takes it out; the clipboard holds them in list order. */
    private void toggleCopy(int index) {
        DslScene.DslStep step = steps().get(index);
        // remove returns null when the step was not picked, so it is then added with a fresh
        // clipboard copy; a step already picked is taken out instead.
        if (copied.remove(step) == null) copied.put(step, StepClipboard.copy(step));
        // The clipboard gets the copies in the steps' current list order, with copied as its
        // owner. For example, picking step 3 and then step 1 stores 1 and then 3.
        StepClipboard.setContents(copied, steps().stream().filter(copied::containsKey).map(copied::get).toList());
        rebuildWidgets();
    }

    /** Each paste copies again, so pasting twice never inserts the same step twice. */
    private void pasteAfter(int index) {
        if (StepClipboard.contents().isEmpty()) return;
        List<DslScene.DslStep> pasted = StepClipboard.contents().stream().map(StepClipboard::copy).toList();
        focusedStep = index + 1;
        // Pasted steps go after index, or at the end when the list is shorter than that.
        changeSteps(segment, steps -> steps.addAll(Math.min(index + 1, steps.size()), pasted));
    }

    private void edit(int index) {
        focusedStep = index;
        AbstractStepEditorScreen editor = StepEditorFactory.createEditScreen(steps().get(index), index,
                session.draft(), segment, this);
        // A step type with no editor shows an error and the editor stays on this screen.
        if (editor == null) showError(UIText.of("ponderer.ui.scene_editor.no_editor", steps().get(index).type));
        else minecraft.setScreen(editor);
    }

    /** Opens the editor of a new step of the type, placed after the step at afterIndex, or last when it is -1. */
    private void add(String type, int afterIndex) {
        AbstractStepEditorScreen editor = StepEditorFactory.createAddScreen(type, session.draft(), segment, this);
        if (editor == null) {
            // The type selector is the current screen at this point, so the editor is shown again
            // before the error is set.
            minecraft.setScreen(this);
            showError(UIText.of("ponderer.ui.scene_editor.no_editor", type));
            return;
        }
        // With -1, focus goes one past the last step, where the new step will land; otherwise it
        // goes to the place after afterIndex.
        focusedStep = afterIndex < 0 ? steps().size() : afterIndex + 1;
        if (afterIndex >= 0) editor.setInsertAfterIndex(afterIndex);
        minecraft.setScreen(editor);
    }

    private void showError(String text) {
        message = text;
        messageIsError = true;
    }

    private void openTags() {
        DslScene scene = session.draft();
        // Missing tags and custom tags reach the tags screen as empty collections.
        minecraft.setScreen(new SceneTagsScreen(this, scene, scene.tags == null ? List.of() : scene.tags,
                scene.customTags == null ? Map.of() : scene.customTags,
                (tags, customTags) -> changeScene(edited -> {
                    edited.tags = new ArrayList<>(tags);
                    // An empty custom-tag map is stored as null rather than as an empty map.
                    edited.customTags = customTags.isEmpty() ? null : new LinkedHashMap<>(customTags);
                })));
    }

    private void openStructures() {
        // The chosen structure is saved through changeScene, outside the undo history.
        minecraft.setScreen(new StructureListScreen(this,
                structure -> changeScene(edited -> edited.structure = structure), session.draft().structure));
    }

    @Override
    protected void init() {
        // Another owner's clipboard makes the picked steps meaningless; deleted steps drop out.
        if (!StepClipboard.isOwnedBy(copied)) copied.clear();
        // Matched by identity, as the keys of copied are.
        copied.keySet().removeIf(step -> steps().stream().noneMatch(kept -> kept == step));
        toolbar.clear();
        // The preview is laid out first because listLeft depends on the area it occupies.
        preview.layoutOnLeft(width, height);
        // When the preview loads, it seeks to the focused step.
        if (previewShown && preview.load(session.draft(), segment)) preview.seekStep(focusedStep);
        int left = listLeft();
        list = new ConfigScreenList(minecraft, width - 8 - left, listBottom() - listTop(), listTop(), ROW_HEIGHT);
        list.setX(left);
        List<DslScene.DslStep> steps = steps();
        for (int i = 0; i < steps.size(); i++) list.children().add(stepEntry(i));
        // Scrolls so the focused step shows as the third row. For example, focusedStep 5 scrolls
        // by 3 rows, which is 72 pixels.
        list.setScrollAmount(Math.max(0, focusedStep - 2) * ROW_HEIGHT);
        addRenderableWidget(list);
        // The toolbar runs along the bottom, below the preview and the list.
        int x = 8;
        int y = height - 20;
        // Each button's x follows the one before it: that button's label width plus 10, plus a
        // 4-pixel gap.
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.add", () -> openTypeSelector(-1));
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.undo", () -> undo(false));
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.redo", () -> undo(true));
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.tags", this::openTags);
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.structures", this::openStructures);
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.export",
                () -> minecraft.setScreen(new JavaModuleExportScreen(this, Set.of(session.draft().sceneKey()))));
        x = toolbarButton(x, y, "ponderer.ui.scene_editor.btn.preview", () -> {
            // Hiding the preview closes it, and the rebuild gives its space to the list.
            previewShown = !previewShown;
            if (!previewShown) preview.close();
            rebuildWidgets();
        });
        // The x returned by the last button is not needed.
        toolbarButton(x, y, "ponderer.ui.scene_editor.btn.ai", () -> minecraft.setScreen(new AiGenerateScreen(this, session.draft())));
    }

    private SceneStepListEntry stepEntry(int i) {
        DslScene scene = session.draft();
        DslScene.DslStep step = steps().get(i);
        // The title and summary are suppliers, so they read the step when the entry is drawn. Move
        // up is active only after the first step and move down only before the last. The copy
        // button also takes toggleCopy as its second action and is told whether the step is
        // currently picked.
        return new SceneStepListEntry(
                () -> (i + 1) + ". " + StepPreviewText.title(scene, step),
                () -> StepPreviewText.summary(scene, step),
                () -> Boolean.TRUE.equals(step.attachKeyFrame),
                () -> edit(i),
                List.of(
                        SceneStepListEntry.iconButton(PonderIconStencils.rotated(PonderGuiTextures.ICON_CONFIG_PREV, 90f, 12),
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.move_up")), () -> move(i, -1), null, () -> i > 0),
                        SceneStepListEntry.iconButton(PonderIconStencils.rotated(PonderGuiTextures.ICON_CONFIG_NEXT, 90f, 12),
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.move_down")), () -> move(i, 1), null, () -> i + 1 < steps().size()),
                        SceneStepListEntry.iconButton(PondererGuiIcons.INSERT,
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.insert")), () -> openTypeSelector(i), null, () -> true),
                        SceneStepListEntry.iconButton(PondererGuiIcons.COPY,
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.copy"),
                                        Component.translatable("ponderer.ui.scene_editor.btn.copy.multi_select").withStyle(ChatFormatting.DARK_GRAY)),
                                () -> copy(i), () -> toggleCopy(i), () -> true, copied.containsKey(step)),
                        SceneStepListEntry.iconButton(PondererGuiIcons.PASTE,
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.paste_after")), () -> pasteAfter(i), null,
                                () -> !StepClipboard.contents().isEmpty()),
                        SceneStepListEntry.iconButton(PondererGuiIcons.REMOVE,
                                () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.delete")), () -> remove(i), null, () -> true)));
    }

    private void openTypeSelector(int afterIndex) {
        minecraft.setScreen(new StepTypeSelector(afterIndex));
    }

    private int toolbarButton(int x, int y, String key, Runnable action) {
        // The button is as wide as the label plus 10, and render draws the label from toolbar 5
        // pixels inside the button.
        String label = UIText.of(key);
        PonderButton button = addRenderableWidget(new PonderButton(x, y, font.width(label) + 10, 18));
        button.withCallback(action);
        toolbar.put(button, label);
        return x + button.getWidth() + 4;
    }

    private int listLeft() {
        // With the preview shown, the list starts 8 pixels right of the preview's area; otherwise
        // it starts at 8.
        return previewShown ? preview.occupiedArea().getX() + preview.occupiedArea().getWidth() + 8 : 8;
    }

    private int listTop() {
        return 34;
    }

    private int listBottom() {
        // Leaves room below the list for the message line at height - 34 and the toolbar at height
        // - 20.
        return height - 42;
    }

    @Override
    public void tick() {
        if (previewShown) preview.tick();
        if (list != null) list.tick();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (previewShown) preview.render(graphics, mouseX, mouseY, partialTick);
        int left = listLeft();
        DslScene scene = session.draft();
        // A scene without a title shows its scene key instead.
        graphics.drawString(font, scene.title == null ? String.valueOf(scene.sceneKey()) : scene.title.resolve(), left, 8, 0xFFFFFF);
        int x = left;
        for (int i = 0; i < segments().size(); i++) {
            String label = segmentLabel(i);
            // Segment labels run left to right with 8 pixels between them, and mouseClicked
            // repeats this layout to find the clicked label.
            graphics.drawString(font, label, x, 21, i == segment ? 0xFFFFDD : 0x909090);
            x += font.width(label) + 8;
        }
        if (steps().isEmpty()) graphics.drawString(font, UIText.of("ponderer.ui.scene_editor.no_steps"), left + 6, listTop() + 6, 0x909090);
        toolbar.forEach((button, label) -> graphics.drawString(font, label, button.getX() + 5, button.getY() + 5, 0xFFFFFF));
        if (message != null) graphics.drawString(font, message, left, height - 34, messageIsError ? 0xFF5555 : 0x55FF55);
        if (previewShown) preview.renderTooltip(graphics, mouseX, mouseY);
    }

    private String segmentLabel(int index) {
        DslScene.SceneSegment segment = segments().get(index);
        // The label prefers the resolved title, then a non-blank id, then nothing. For example,
        // the second segment with id "intro" and no title reads "2 intro".
        String name = segment.title != null ? segment.title.resolve() : segment.id == null || segment.id.isBlank() ? "" : segment.id;
        return (index + 1) + (name.isEmpty() ? "" : " " + name);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The preview gets clicks first, then the widgets, and only then the segment strip.
        if (previewShown && preview.mouseClicked(mouseX, mouseY, button)) return true;
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // The segment strip is the band from y 19 to 31, around the labels drawn at y 21.
        if (mouseY < 19 || mouseY >= 31) return false;
        int x = listLeft();
        for (int i = 0; i < segments().size(); i++) {
            int w = font.width(segmentLabel(i));
            if (mouseX >= x && mouseX < x + w) {
                selectSegment(i);
                return true;
            }
            x += w + 8;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return previewShown && preview.mouseDragged(mouseX, mouseY, button, deltaX, deltaY)
                || super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return previewShown && preview.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling goes to the preview first, then to the list only when the pointer is over it;
        // otherwise the event is not handled.
        return previewShown && preview.mouseScrolled(mouseX, mouseY, scrollY)
                || list != null && list.isMouseOver(mouseX, mouseY) && list.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The editor's extensions see keys first: Esc ends a point pick in the preview.
        return PlaybackUiExtensions.keyPressed(this, keyCode, scanCode, modifiers)
                || previewShown && preview.keyPressed(keyCode) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return previewShown && preview.keyReleased(keyCode) || super.keyReleased(keyCode, scanCode, modifiers);
    }

    /** The editor's GUI scale holds while it is open. */
    @Override
    public void added() {
        super.added();
        // Both steps run before init, so the first layout already shows the file's changes and
        // uses the editor's scale.
        takeFileChanges();
        PondererUiScaling.applyEditorScale(net.minecraft.client.Minecraft.getInstance());
    }

    @Override
    public void removed() {
        // Runs whenever this screen is replaced, including by a child step editor, so the preview
        // is closed and the game's scale is restored then too.
        preview.close();
        PondererUiScaling.restoreNativeScale(net.minecraft.client.Minecraft.getInstance());
    }

    /** The step types to add: the built-in ones with an editor, then the engine's editable custom steps. */
    private final class StepTypeSelector extends AbstractReadonlyDeclarativeListScreen {
        private final int afterIndex;

        StepTypeSelector(int afterIndex) {
            super(SceneEditorScreen.this, "ponderer.ui.scope.editor", "ponderer.ui.scene_editor.add_step", 300);
            this.afterIndex = afterIndex;
        }

        @Override
        protected void collectEntries(List<ConfigScreenList.Entry> build) {
            DslScene scene = session.draft();
            for (String type : ADDABLE_TYPES) {
                // Interface step types are left out while interfaces are turned off.
                if (SceneStepTypes.INTERFACES.contains(type) && !RuntimeFeatures.interfacesEnabled()) continue;
                build.add(new FullButtonListEntry(UIText.of("ponderer.ui.step.type." + type), null, () -> add(type, afterIndex)));
            }
            // Custom types come from the step registry of the engine chosen for this scene, and
            // that registry also supplies their labels.
            var registry = RuntimeAccess.engineFor(scene).steps();
            for (String type : registry.editableTypes())
                build.add(new FullButtonListEntry(registry.editorLabel(type), null, () -> add(type, afterIndex)));
        }
    }
}
