/*
 * Edits a play_sound step: a sound id, a volume and a pitch, both starting at 1, and a source
 * text.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;

/** Editor of a "play_sound" step. */
public final class PlaySoundScreen extends AbstractStepEditorScreen {
    public PlaySoundScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public PlaySoundScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep step) {
        super(typeTitle("play_sound"), scene, sceneIndex, parent, editIndex, step);
        rows(id("sound", null), decimal("soundVolume", false).initial("1"), decimal("pitch", false).initial("1"),
                text("source"));
    }

    @Override
    protected String getStepType() {
        return "play_sound";
    }
}
