package com.cytadex.ponderer.ai;

import java.io.InputStream;
import java.nio.file.Path;

/** Supplies generation-time prompt and structure resources to the provider. */
public interface GenerationResources {
    /** Root directory for structure files. */
    Path structureRoot();

    /** Directory for prompt files; defaults to a temporary test location. */
    default Path promptDirectory() {
        // Resolves under the system temp directory, so implementations that need a lasting prompt
        // location must override this.
        return Path.of(System.getProperty("java.io.tmpdir"),
                "ponderer-test-config/ponderer/prompts");
    }

    /** Resolves a structure file below {@link #structureRoot()}; may return null. */
    Path resolve(String id, String pack);

    /** Opens a built-in structure resource by name. */
    InputStream builtin(String name);

    /** Default resources backed by the classpath. */
    static GenerationResources bundled() {
        return new GenerationResources() {
            @Override public Path structureRoot() { return Path.of(".").toAbsolutePath(); }
            // The bundled set never resolves structure files, so callers get null.
            @Override public Path resolve(String id, String pack) { return null; }
            @Override public InputStream builtin(String name) {
                // The caller passes the name without extension. The result is null when no such
                // resource exists, and the caller owns the stream.
                return GenerationResources.class.getResourceAsStream(
                        "/data/ponderer/default_structures/" + name + ".nbt");
            }
        };
    }
}
