/*
 * Declares the host an editor screen reports to: the screen to return to, a save callback taking
 * step and scene indices, and two hooks that do nothing by default, for adding snapshot
 * participants and form entries.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.scene.DslScene;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;

interface StepEditorTarget {

    Screen returnScreen();

    void save(int stepIndex, int sceneIndex, DslScene.DslStep step);

    default void configureFormState(AbstractStepEditorScreen editor, List<SnapshotParticipant> participants) {}

    default void collectFormEntries(AbstractStepEditorScreen editor, List<DeclarativeFormEntry> entries) {}
}
