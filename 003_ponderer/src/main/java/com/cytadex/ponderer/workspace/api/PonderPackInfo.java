package com.cytadex.ponderer.workspace.api;

import java.nio.file.Path;

/** What a scene pack says about itself, and where it was read from. */
public class PonderPackInfo {
    public String name;

    public String version;

    public String author;

    public String description;

    public String packPrefix;

    public transient Path sourcePath;
}
