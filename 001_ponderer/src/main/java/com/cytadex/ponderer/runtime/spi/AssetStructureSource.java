package com.cytadex.ponderer.runtime.spi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.function.Supplier;

import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3499;

/**
 * {@link StructureSource} backed by structure NBT resources under
 * {@code <ns>/ponder/<name>.nbt}, loaded through
 * {@link PonderSceneRegistry#loadSchematic} via a resource manager.
 *
 * <p>Paths without a namespace prefix resolve under this source's own namespace.
 */
public final class AssetStructureSource implements StructureSource {
    private final String namespace;
    private final Supplier<class_3300> resources;

    /** Resolve bare structure ids under {@code namespace} against the client resource manager. */
    public AssetStructureSource(String namespace) {
        // The supplier is called again on every load and open, so a resource manager swapped in
        // after construction is still the one used.
        this(namespace, () -> class_310.method_1551().method_1478());
    }

    public AssetStructureSource(String namespace, Supplier<class_3300> resources) {
        this.namespace = namespace;
        this.resources = Objects.requireNonNull(resources);
    }

    @Override
    public class_3499 loadSchematic(class_2960 id) {
        // The id is mapped onto the ponder asset folder, e.g. demo:mill reads
        // demo:ponder/mill.nbt.
        class_2960 asset = class_2960.method_60655(
                id.method_12836(), "ponder/" + id.method_12832() + ".nbt");
        try (InputStream in = resources.get().getResourceOrThrow(asset).method_14482()) {
            return PonderSceneRegistry.loadSchematic(in);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, naming both the requested id and the resolved
            // asset.
            throw new IllegalArgumentException("Cannot load structure " + id + " (" + asset + ")", e);
        }
    }

    @Override
    public InputStream open(String path, String pack) throws IOException {
        // Only the first slash splits off a namespace: "demo/example" opens
        // demo:ponder/example.nbt, and "example" opens it under this source's namespace. Existing
        // ".nbt" suffixes and "ponder/" prefixes are not doubled.
        int slash = path.indexOf('/');
        String ns = slash < 0 ? namespace : path.substring(0, slash);
        String name = slash < 0 ? path : path.substring(slash + 1);
        if (!name.endsWith(".nbt")) name = name + ".nbt";
        if (!name.startsWith("ponder/")) name = "ponder/" + name;
        return resources.get().getResourceOrThrow(class_2960.method_60655(ns, name)).method_14482();
    }
}
