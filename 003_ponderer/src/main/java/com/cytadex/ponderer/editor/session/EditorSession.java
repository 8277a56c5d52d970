/*
 * Wraps one draft scene and a selected segment index, applies edits to that segment's step list
 * and counts changes in a version number. Edits go through execute, which saves the current steps
 * to the UndoManager before the command runs. Undo and redo fetch a stored list and write a copy
 * of it back through replaceSteps. A missing or out-of-range segment reads as an empty list, and
 * replacements aimed at it are ignored.
 */
package com.cytadex.ponderer.editor.session;

import com.cytadex.ponderer.editor.api.EditCommand;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.ArrayList;
import java.util.List;

public final class EditorSession {
    private final DslScene draft;
    private int segment;
    /**
     * Rises on each execute and each applied replaceSteps, so callers can compare values to detect
     * changes.
     */
    private long version;

    public EditorSession(DslScene draft, int segment) {
        this.draft = draft;
        this.segment = segment;
    }

    public DslScene draft() {
        return draft;
    }

    public long version() {
        return version;
    }

    public SceneSnapshot snapshot() {
        return SceneSnapshot.of(draft);
    }

    public void selectSegment(int segment) {
        this.segment = segment;
    }

    public List<DslScene.DslStep> steps() {
        if (draft.scenes == null || segment < 0 || segment >= draft.scenes.size()) {
            return List.of();
        }
        List<DslScene.DslStep> steps = draft.scenes.get(segment).steps;
        return steps == null ? List.of() : steps;
    }

    public List<DslScene.DslStep> mutableSteps() {
        if (draft.scenes == null || segment < 0 || segment >= draft.scenes.size()) {
            return new ArrayList<>();
        }
        DslScene.SceneSegment selected = draft.scenes.get(segment);
        // A null list, or a list that is not an ArrayList such as List.of(), is swapped for a
        // mutable ArrayList copy, so that commands can change it in place.
        if (!(selected.steps instanceof ArrayList<?>)) {
            selected.steps = new ArrayList<>(steps());
        }
        return selected.steps;
    }

    public void execute(EditCommand command, UndoManager history) {
        // Saving before apply lets undo restore the list as it was before this edit.
        history.saveState(steps());
        command.apply(mutableSteps());
        version++;
    }

    public void replaceSteps(List<DslScene.DslStep> steps) {
        if (draft.scenes == null || segment < 0 || segment >= draft.scenes.size()) {
            return;
        }
        draft.scenes.get(segment).steps = new ArrayList<>(steps);
        version++;
    }

    public boolean undo(UndoManager history) {
        List<DslScene.DslStep> restored = history.undo(steps());
        if (restored == null) {
            return false;
        }
        replaceSteps(restored);
        return true;
    }

    public boolean redo(UndoManager history) {
        List<DslScene.DslStep> restored = history.redo(steps());
        if (restored == null) {
            return false;
        }
        replaceSteps(restored);
        return true;
    }
}
