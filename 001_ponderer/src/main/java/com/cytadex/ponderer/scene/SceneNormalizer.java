package com.cytadex.ponderer.scene;

/** Fills in what a loaded scene document may leave out. Running it again changes nothing. */
public final class SceneNormalizer {
    private SceneNormalizer() {
    }

    /**
     * A scene that does not say whether it is editable takes the configured default, and every
     * step without an id gets its anchor.
     */
    public static void normalize(DslScene scene, boolean defaultEditable) {
        if (scene.editable == null) {
            scene.editable = defaultEditable;
        }
        SceneCodec.withAnchors(scene);
    }
}
