package com.cytadex.ponderer.application;

/** Lifecycle of the Java scene workspace; ClientCatalogBindings closes it on shutdown. */
public final class JavaSceneWorkspace {
    private JavaSceneWorkspace() {
    }

    /** Nothing in the built application opens a Java scene workspace, so there is nothing to release. */
    public static void close() {
    }
}
