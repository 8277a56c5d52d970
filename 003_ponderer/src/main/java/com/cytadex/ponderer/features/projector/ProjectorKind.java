package com.cytadex.ponderer.features.projector;

/** The projector variants; each is its own block, and the kind decides which way it faces when placed. */
public enum ProjectorKind {
    STANDARD("projector"),
    MINIATURE("miniature_projector");

    private final String id;

    ProjectorKind(String id) {
        this.id = id;
    }

    /** The registry path of the kind's block and block item. */
    public String id() {
        return id;
    }
}
