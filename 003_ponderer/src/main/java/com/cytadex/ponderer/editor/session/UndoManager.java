package com.cytadex.ponderer.editor.session;

import com.cytadex.ponderer.scene.DslScene.DslStep;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/** Undo history of one segment's step lists; each state is a copy of the list as it was. */
public final class UndoManager {
    private final Deque<List<DslStep>> undo = new ArrayDeque<>();
    private final Deque<List<DslStep>> redo = new ArrayDeque<>();

    /** Records the steps before a change; a new change drops what could be redone. */
    public void saveState(List<DslStep> steps) {
        undo.push(List.copyOf(steps));
        redo.clear();
    }

    /** The steps before the last change, keeping the current ones for redo; null when there is none. */
    public List<DslStep> undo(List<DslStep> current) {
        if (undo.isEmpty()) return null;
        redo.push(List.copyOf(current));
        return undo.pop();
    }

    /** The steps of the last undone change, keeping the current ones for undo; null when there is none. */
    public List<DslStep> redo(List<DslStep> current) {
        if (redo.isEmpty()) return null;
        undo.push(List.copyOf(current));
        return redo.pop();
    }
}
