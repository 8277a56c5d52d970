/*
 * Extends editor reopening with a scene, its index and an openPreview flag.
 */
package com.cytadex.ponderer.editor.api;

import com.cytadex.ponderer.scene.DslScene;

public interface SceneCaptureContext extends SnapshotReturnContext {
    DslScene scene();

    int sceneIndex();

    boolean openPreview();
}
