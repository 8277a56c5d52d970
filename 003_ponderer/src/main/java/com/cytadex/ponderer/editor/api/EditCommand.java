/*
 * Callback that edits a scene's step list directly and returns nothing.
 */
package com.cytadex.ponderer.editor.api;

import com.cytadex.ponderer.scene.DslScene;

import java.util.List;

@FunctionalInterface
public interface EditCommand {
    void apply(List<DslScene.DslStep> steps);
}
