package com.cytadex.ponderer.scene;

/**
 * An immutable snapshot of a scene document. It holds its own copy, so later edits to the source
 * do not reach it, and every document() call hands out a fresh copy that callers may change.
 */
public final class SceneSnapshot {
    private final DslScene document;

    private SceneSnapshot(DslScene document) {
        this.document = document;
    }

    public static SceneSnapshot of(DslScene scene) {
        return new SceneSnapshot(SceneCodec.copy(scene));
    }

    public DslScene document() {
        return SceneCodec.copy(document);
    }
}
