/*
 * Holds the scene draft being edited, the index of the selected entry in its scenes list, and a
 * counter that rises when the selected step list changes through execute, replaceSteps, undo or
 * redo. execute records the current steps in the UndoManager before a command changes them. undo
 * and redo install the lists the manager returns through replaceSteps. acceptSaved copies the
 * saved scene's fields into the same draft object, so code holding draft() sees the saved state.
 */
package com.cytadex.ponderer.editor.session;

import com.cytadex.ponderer.editor.api.EditCommand;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.DslScene.DslStep;
import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.List;

/** Mutable draft, selected segment, and a counter of applied edits. */
public final class EditorSession {
    /**
     * Never reassigned; only its fields change.
     */
    private final DslScene draft;
    /**
     * Not range-checked here; each step accessor treats an out-of-range index as having no steps.
     */
    private int segment;
    /**
     * Not changed by acceptSaved or selectSegment.
     */
    private long version;

    public EditorSession(DslScene draft, int segment) {
        this.draft = draft;
        this.segment = segment;
    }

    public DslScene draft() {
        return this.draft;
    }

    public void acceptSaved(DslScene saved) {
        // Copies references field by field, so lists such as scenes are shared with the saved
        // scene rather than duplicated.
        draft.formatVersion = saved.formatVersion; draft.requiredCapabilities = saved.requiredCapabilities;
        draft.id = saved.id; draft.internalId = saved.internalId; draft.exported = saved.exported;
        draft.runtimeSource = saved.runtimeSource; draft.items = saved.items; draft.title = saved.title;
        draft.structure = saved.structure; draft.structures = saved.structures;
        draft.tags = saved.tags; draft.customTags = saved.customTags; draft.editable = saved.editable;
        draft.scenes = saved.scenes; draft.nbtFilter = saved.nbtFilter;
        draft.itemNbtFilters = saved.itemNbtFilters; draft.pack = saved.pack;
        draft.triggerMode = saved.triggerMode; draft.hintStyle = saved.hintStyle;
        draft.triggerStructure = saved.triggerStructure; draft.triggerStructureRange = saved.triggerStructureRange;
        draft.triggerCoord1 = saved.triggerCoord1; draft.triggerCoord2 = saved.triggerCoord2;
        draft.onlyFirstTime = saved.onlyFirstTime; draft.hintFrequency = saved.hintFrequency;
        draft.hintAuto = saved.hintAuto; draft.hintTitle = saved.hintTitle;
        draft.hintSubtitle = saved.hintSubtitle; draft.hintTitleText = saved.hintTitleText;
        draft.hintSubtitleText = saved.hintSubtitleText; draft.sourceFile = saved.sourceFile;
        draft.javaSourceRevision = saved.javaSourceRevision;
    }

    public long version() {
        return this.version;
    }

    public SceneSnapshot snapshot() {
        return SceneSnapshot.of(draft);
    }

    public void selectSegment(int value) {
        this.segment = value;
    }

    public List<DslStep> steps() {
        // Null steps read as an immutable empty list, so callers must use mutableSteps to edit.
        return draft.scenes != null && segment >= 0 && segment < draft.scenes.size()
                ? java.util.Objects.requireNonNullElse(draft.scenes.get(segment).steps, java.util.List.of()) : java.util.List.of();
    }

    public List<DslStep> mutableSteps() {
        // An out-of-range segment gets a detached list, so a command's edits to it are discarded.
        if (draft.scenes == null || segment < 0 || segment >= draft.scenes.size()) return new java.util.ArrayList<>();
        var current = draft.scenes.get(segment);
        // Any steps value that is not an ArrayList, including null, is replaced by a mutable copy
        // installed on the scene, so commands can edit it in place.
        if (!(current.steps instanceof java.util.ArrayList<DslStep>)) current.steps = new java.util.ArrayList<>(steps());
        return current.steps;
    }

    public void execute(EditCommand command, UndoManager history) {
        // The state is recorded before the command runs, so undo returns to it; version rises even
        // if the command changes nothing.
        history.saveState(steps());
        command.apply(mutableSteps());
        version++;
    }

    public void replaceSteps(List<DslStep> value) {
        if (draft.scenes == null || segment < 0 || segment >= draft.scenes.size()) return;
        // Copied so the caller's list does not alias the scene's steps.
        draft.scenes.get(segment).steps = new java.util.ArrayList<>(value);
        version++;
    }

    public boolean undo(UndoManager history) {
        var result = history.undo(steps());
        // A null result means nothing to undo; a non-null list passes through replaceSteps, which
        // also bumps version.
        if (result == null) return false;
        replaceSteps(result); return true;
    }

    public boolean redo(UndoManager history) {
        var result = history.redo(steps());
        if (result == null) return false;
        replaceSteps(result); return true;
    }
}
