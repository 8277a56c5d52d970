package com.cytadex.ponderer.runtime.spi;

import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.List;

/** Supplies scene snapshots to the runtime. */
@FunctionalInterface
public interface SceneSource {
    /**
     * This is the only method, so a lambda or method reference can act as the source.
     */
    List<SceneSnapshot> scenes();
}
