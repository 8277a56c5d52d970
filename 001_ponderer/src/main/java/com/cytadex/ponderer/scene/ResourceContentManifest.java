package com.cytadex.ponderer.scene;

import java.util.List;

/** A resource content manifest ({@code <namespace>:ponderer/content/*.json}), read by Gson. */
public final class ResourceContentManifest {
    /** Only version 1 is supported. */
    public int formatVersion;
    /** Scene resources, e.g. "mymod:ponderer/scenes/crane.json". */
    public List<String> scenes;
    /** Ids of compiled extensions to install before the scenes load. */
    public List<String> extensions;
    /** Whether the namespace gets the exported-content attribution tag. */
    public boolean attribution;
}
