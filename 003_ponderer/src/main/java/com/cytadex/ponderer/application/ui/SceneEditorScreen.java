package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.SaveOutcome;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.editor.api.EditCommand;
import com.cytadex.ponderer.editor.session.EditorSession;
import com.cytadex.ponderer.editor.session.UndoManager;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.workspace.api.SceneRepository;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The scene editor: the scene's segments and the steps of the selected one. Every change is saved
 * at once, merged with changes made to the scene's file meanwhile; changes to the steps can be
 * undone and redone per segment.
 */
public class SceneEditorScreen extends Screen {
    /**
     * The document each scene was opened or last saved as, by identity: the base its next save
     * merges against. Dropped when the world changes, since a server pull may rewrite the files.
     */
    private static final Map<String, DslScene> BASELINES = new HashMap<>();
    private static final int ROW_HEIGHT = 22;
    private static final int ICON = 12;

    private final EditorSession session;
    private final Map<Integer, UndoManager> histories = new HashMap<>();
    /** Steps picked for copying, by identity, each with the clipboard copy taken when it was picked. */
    private final Map<DslScene.DslStep, DslScene.DslStep> copied = new IdentityHashMap<>();
    private int segment;
    private int scroll;
    @Nullable
    private String message;
    private boolean messageIsError;

    public SceneEditorScreen(DslScene scene, int sceneIndex) {
        super(Component.literal(String.valueOf(scene.sceneKey())));
        this.session = new EditorSession(scene, sceneIndex);
        this.segment = sceneIndex;
        BASELINES.putIfAbsent(scene.identity(), SceneCodec.copy(scene));
    }

    public static void resetSession() {
        BASELINES.clear();
    }

    /** The scene being edited; saves copy into it, so step editors holding it see the saved state. */
    DslScene scene() {
        return session.draft();
    }

    /**
     * Saves the scene with the segment's steps replaced, merged with changes made to its file
     * meanwhile, and reloads the scenes. A failed save changes nothing.
     */
    WorkspaceResults.LocalSaveResult saveSteps(int segment, List<DslScene.DslStep> steps) {
        return changeSteps(segment, list -> {
            list.clear();
            list.addAll(steps);
        }).persistence();
    }

    /** Applies the command to the segment's steps and saves; only a saved change enters the undo history. */
    private SaveOutcome changeSteps(int segment, EditCommand command) {
        DslScene edited = SceneCodec.copy(session.draft());
        DslScene.SceneSegment target = edited.scenes.get(segment);
        List<DslScene.DslStep> steps = target.steps == null ? new ArrayList<>() : new ArrayList<>(target.steps);
        command.apply(steps);
        target.steps = steps;
        SaveOutcome outcome = save(edited);
        if (outcome.persisted()) {
            session.selectSegment(segment);
            session.execute(command, history(segment));
            session.acceptSaved(outcome.document());
            session.selectSegment(this.segment);
        }
        report(outcome);
        return outcome;
    }

    /** Saves a change to the scene outside its steps (tags, structure); it is not undone with the steps. */
    void changeScene(Consumer<DslScene> change) {
        DslScene edited = SceneCodec.copy(session.draft());
        change.accept(edited);
        SaveOutcome outcome = save(edited);
        if (outcome.persisted()) session.acceptSaved(outcome.document());
        report(outcome);
    }

    private void undo(boolean redo) {
        UndoManager history = history(segment);
        if (!(redo ? session.redo(history) : session.undo(history))) return;
        SaveOutcome outcome = save(SceneCodec.copy(session.draft()));
        // A save that fails takes the step back, so the draft stays as the file has it.
        if (!outcome.persisted()) {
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
        if (!saved.result().isSuccess()) return new SaveOutcome(saved.result(), session.version(), null, null);
        DslScene document = saved.document();
        document.sourceFile = saved.result().path().toString();
        // The saved document differs from the edit when the file held changes of its own.
        boolean merged = !SceneCodec.encode(document).equals(SceneCodec.encode(edited));
        BASELINES.put(document.identity(), SceneCodec.copy(document));
        RuntimeException refreshFailure = null;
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
        message = !outcome.persisted() ? WorkspaceMessages.saveError(outcome.persistence())
                : outcome.refreshFailure() != null
                ? UIText.of("ponderer.ui.save_error.refresh_after_save", outcome.refreshFailure().getMessage())
                : UIText.of(outcome.merged() ? "ponderer.ui.scene_editor.saved_merged" : "ponderer.ui.scene_editor.saved");
        if (minecraft != null) rebuildWidgets();
    }

    private UndoManager history(int segment) {
        return histories.computeIfAbsent(segment, index -> new UndoManager());
    }

    private List<DslScene.DslStep> steps() {
        return session.steps();
    }

    private List<DslScene.SceneSegment> segments() {
        return session.draft().scenes == null ? List.of() : session.draft().scenes;
    }

    private void selectSegment(int index) {
        segment = index;
        session.selectSegment(index);
        scroll = 0;
        rebuildWidgets();
    }

    private void move(int index, int delta) {
        if (index + delta < 0 || index + delta >= steps().size()) return;
        changeSteps(segment, list -> Collections.swap(list, index, index + delta));
    }

    private void remove(int index) {
        changeSteps(segment, list -> list.remove(index));
    }

    private void copy(int index) {
        copied.clear();
        toggleCopy(index);
    }

    /** Adds the step to the copied ones or takes it out; the clipboard holds them in list order. */
    private void toggleCopy(int index) {
        DslScene.DslStep step = steps().get(index);
        if (copied.remove(step) == null) copied.put(step, StepClipboard.copy(step));
        StepClipboard.setContents(copied, steps().stream().filter(copied::containsKey).map(copied::get).toList());
        rebuildWidgets();
    }

    /** Each paste copies again, so pasting twice never inserts the same step twice. */
    private void pasteAfter(int index) {
        if (StepClipboard.contents().isEmpty()) return;
        List<DslScene.DslStep> pasted = StepClipboard.contents().stream().map(StepClipboard::copy).toList();
        changeSteps(segment, list -> list.addAll(Math.min(index + 1, list.size()), pasted));
    }

    @Override
    protected void init() {
        // Another owner's clipboard makes the picked steps meaningless; deleted steps drop out.
        if (!StepClipboard.isOwnedBy(copied)) copied.clear();
        copied.keySet().removeIf(step -> steps().stream().noneMatch(kept -> kept == step));
        int left = listLeft();
        int right = width - 8;
        List<DslScene.DslStep> steps = steps();
        int rows = Math.max(0, (listBottom() - listTop()) / ROW_HEIGHT);
        scroll = Math.max(0, Math.min(scroll, steps.size() - rows));
        for (int i = scroll; i < Math.min(steps.size(), scroll + rows); i++) {
            int index = i;
            int y = rowTop(i) + (ROW_HEIGHT - ICON) / 2;
            int x = right - 6 * (ICON + 2);
            iconButton(x, y, index > 0, () -> move(index, -1));
            iconButton(x += ICON + 2, y, index + 1 < steps.size(), () -> move(index, 1));
            iconButton(x += ICON + 2, y, true, () -> copy(index));
            iconButton(x += ICON + 2, y, !StepClipboard.contents().isEmpty(), () -> pasteAfter(index));
            iconButton(x += ICON + 2, y, true, () -> remove(index));
        }
        int x = left;
        int y = height - 24;
        x = textButton(x, y, "ponderer.ui.scene_editor.btn.undo", true, () -> undo(false));
        textButton(x, y, "ponderer.ui.scene_editor.btn.redo", true, () -> undo(true));
    }

    private void iconButton(int x, int y, boolean active, Runnable action) {
        PonderButton button = addRenderableWidget(new PonderButton(x, y, ICON, ICON));
        button.withCallback(action);
        button.active = active;
    }

    private int textButton(int x, int y, String key, boolean active, Runnable action) {
        int w = font.width(UIText.of(key)) + 10;
        PonderButton button = addRenderableWidget(new PonderButton(x, y, w, 16));
        button.withCallback(action);
        button.active = active;
        return x + w + 4;
    }

    private int listLeft() {
        return width * 2 / 5 + 8;
    }

    private int listTop() {
        return 36;
    }

    private int listBottom() {
        return height - 44;
    }

    private int rowTop(int index) {
        return listTop() + (index - scroll) * ROW_HEIGHT;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = listLeft();
        DslScene scene = session.draft();
        graphics.drawString(font, scene.title == null ? String.valueOf(scene.sceneKey()) : scene.title.resolve(), left, 8, 0xFFFFFF);
        int x = left;
        List<DslScene.SceneSegment> segments = segments();
        for (int i = 0; i < segments.size(); i++) {
            String label = segmentLabel(i);
            graphics.drawString(font, label, x, 22, i == segment ? 0xFFFFDD : 0x909090);
            x += font.width(label) + 8;
        }
        List<DslScene.DslStep> steps = steps();
        if (steps.isEmpty()) graphics.drawString(font, UIText.of("ponderer.ui.scene_editor.no_steps"), left, listTop() + 4, 0x909090);
        for (int i = scroll; i < steps.size() && rowTop(i) + ROW_HEIGHT <= listBottom(); i++) {
            DslScene.DslStep step = steps.get(i);
            int y = rowTop(i);
            graphics.drawString(font, (i + 1) + ". " + StepPreviewText.title(scene, step), left, y + 2,
                    copied.containsKey(step) ? 0xFFFFDD : 0xFFFFFF);
            graphics.drawString(font, StepPreviewText.summary(scene, step), left + 10, y + 12, 0xA0A0A0);
        }
        int bx = left;
        for (String key : List.of("ponderer.ui.scene_editor.btn.undo", "ponderer.ui.scene_editor.btn.redo")) {
            graphics.drawString(font, UIText.of(key), bx + 5, height - 20, 0xFFFFFF);
            bx += font.width(UIText.of(key)) + 14;
        }
        if (message != null) graphics.drawString(font, message, left, height - 38, messageIsError ? 0xFF5555 : 0x55FF55);
    }

    private String segmentLabel(int index) {
        DslScene.SceneSegment segment = segments().get(index);
        String name = segment.title != null ? segment.title.resolve() : segment.id == null || segment.id.isBlank() ? "" : segment.id;
        return (index + 1) + (name.isEmpty() ? "" : " " + name);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (mouseY >= 20 && mouseY < 32) {
            int x = listLeft();
            for (int i = 0; i < segments().size(); i++) {
                int w = font.width(segmentLabel(i));
                if (mouseX >= x && mouseX < x + w) {
                    selectSegment(i);
                    return true;
                }
                x += w + 8;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, scroll - (int) Math.signum(scrollY));
        rebuildWidgets();
        return true;
    }
}
