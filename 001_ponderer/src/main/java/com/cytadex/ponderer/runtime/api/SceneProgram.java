/*
 * Receives scene DSL steps one at a time with a build context; close declares no checked
 * exception.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.DslScene;

public interface SceneProgram extends AutoCloseable {
    void step(DslScene.DslStep step);
    StepBuildContext context();
    @Override void close();
}
