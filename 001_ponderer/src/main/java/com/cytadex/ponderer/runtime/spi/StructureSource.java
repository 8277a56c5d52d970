package com.cytadex.ponderer.runtime.spi;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3499;

/**
 * Resolves structure references to NBT data, abstracting the storage backend.
 * Two independent concerns:
 * <ol>
 *   <li>{@link #loadSchematic} — loads a {@link class_3499} for ponder rendering</li>
 *   <li>{@link #open} — opens raw NBT bytes</li>
 * </ol>
 */
public interface StructureSource {

    /**
     * Load a structure schematic for the ponder scene system.
     *
     * @param ref full resource id (namespace:path) of the structure
     * @return the loaded schematic, or throw if not found
     */
    class_3499 loadSchematic(class_2960 ref);

    /**
     * Open a structure's NBT data as bytes.
     *
     * @param path structure path, optionally prefixed with a namespace (e.g. "demo/example")
     * @param pack optional pack the structure belongs to
     */
    @Nullable
    InputStream open(String path, @Nullable String pack) throws IOException;
}
