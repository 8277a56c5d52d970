/*
 * Works out which runtime features to enable at startup by reading feature declarations and
 * content manifests from each mod root and from file-based resource packs selected in options.txt.
 * Startup providers are found separately by providers, which instantiates each distinct class
 * named in a root's startup manifest. discover runs two passes in order: it first reads every root
 * and pack to collect declared features and scene references. It then resolves those references in
 * every root and pack and adds the features each decoded scene requires. The second pass must wait
 * for the first, because a scene referenced by one root may live in another.
 */
package com.cytadex.ponderer.runtime.launch;

import com.google.gson.JsonParser;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.spi.StartupFeatureProvider;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneRuntimeRequirements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

/** Loads the startup manifests and packaged feature declarations. */
public final class RuntimeFeatureDiscovery {
    private RuntimeFeatureDiscovery() {
    }

    /**
     * Returns one instance per distinct provider class name, in the order roots are given; a later
     * root naming an already loaded class is skipped. Read failures and classes that are missing,
     * lack a public no-argument constructor or do not implement StartupFeatureProvider all abort
     * with IllegalStateException.
     */
    public static List<StartupFeatureProvider> providers(Collection<Path> roots) {
        LinkedHashMap<String, StartupFeatureProvider> providers = new LinkedHashMap<>();
        for (Path root : roots) {
            Path path = root.resolve("META-INF/pondererlib.startup.properties");
            if (!Files.isRegularFile(path)) {
                continue;
            }
            Properties declaration = new Properties();
            try (InputStream input = Files.newInputStream(path)) {
                declaration.load(input);
            } catch (IOException error) {
                throw new IllegalStateException("Cannot read " + path, error);
            }
            // A manifest without a provider key yields an empty name, which then goes to
            // Class.forName like any other name.
            var name = declaration.getProperty("provider", "").trim();
            if (providers.containsKey(name)) {
                continue;
            }
            try {
                // Initialising the class while it is loaded runs its static setup before the
                // constructor is invoked.
                Class<? extends StartupFeatureProvider> type = Class.forName(
                        name,
                        true,
                        RuntimeFeatureDiscovery.class.getClassLoader()
                ).asSubclass(StartupFeatureProvider.class);
                providers.put(name, type.getConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException error) {
                throw new IllegalStateException("Invalid startup provider in " + path + ": " + name, error);
            }
        }
        return List.copyOf(providers.values());
    }

    /**
     * Roots are copied into an insertion-ordered set, so a duplicated root is read only once. Pack
     * and manifest problems are logged as warnings and skipped, but an unreadable declaration file
     * or directory still throws.
     */
    public static EnumSet<RuntimeFeature> discover(Collection<Path> roots, Path gameDirectory) {
        EnumSet<RuntimeFeature> features = EnumSet.noneOf(RuntimeFeature.class);
        Set<String> references = new LinkedHashSet<>();
        LinkedHashSet<Path> modRoots = new LinkedHashSet<>(roots);
        ArrayList<Path> selectedPacks = new ArrayList<>();
        Path options = gameDirectory.resolve("options.txt");
        if (Files.isRegularFile(options)) {
            try (var lines = Files.lines(options)) {
                // Only the first resourcePacks line is used; its value after the prefix is parsed
                // as a JSON array of pack names.
                var selected = lines.filter(line -> line.startsWith("resourcePacks:")).findFirst();
                if (selected.isPresent()) {
                    for (var entry : JsonParser.parseString(selected.get().substring("resourcePacks:".length())).getAsJsonArray()) {
                        String name = entry.getAsString();
                        // Only names with the file/ prefix are folder or archive packs under
                        // resourcepacks; other entries are skipped.
                        if (!name.startsWith("file/")) {
                            continue;
                        }
                        var packs = gameDirectory.resolve("resourcepacks").toAbsolutePath().normalize();
                        var pack = packs.resolve(name.substring(5)).normalize();
                        // For example file/../x normalises outside resourcepacks and is rejected.
                        // The exception is caught below, so it only logs a warning, and the
                        // remaining entries in the list are not examined.
                        if (!pack.startsWith(packs)) {
                            throw new IllegalArgumentException("Resource pack escapes resourcepacks: " + name);
                        }
                        if (Files.exists(pack)) {
                            selectedPacks.add(pack);
                        }
                    }
                }
            } catch (IOException | RuntimeException error) {
                warn("Cannot inspect selected packs from " + options, error);
            }
        }
        for (Path root : modRoots) {
            readRoot(root, features, references);
        }
        for (Path pack : selectedPacks) {
            withPack(pack, root -> readRoot(root, features, references));
        }
        for (Path root : modRoots) {
            readReferencedScenes(root, references, features);
        }
        for (Path pack : selectedPacks) {
            withPack(pack, root -> readReferencedScenes(root, references, features));
        }
        return features;
    }

    /**
     * A directory pack is read in place; any other file is opened as a zip file system rooted at
     * "/" and closed once the reader returns.
     */
    private static void withPack(Path pack, Consumer<Path> reader) {
        if (Files.isDirectory(pack)) {
            reader.accept(pack);
        } else try (var zip = FileSystems.newFileSystem(pack)) {
            reader.accept(zip.getPath("/"));
        } catch (IOException error) {
            warn("Cannot inspect selected pack " + pack, error);
        }
    }

    /**
     * Declaration reads throw on I/O failure, while each content manifest is read on its own and
     * logged on failure, so one bad manifest does not stop the others.
     */
    private static void readRoot(Path root, EnumSet<RuntimeFeature> features, Set<String> references) {
        readDeclaration(root.resolve("META-INF/pondererlib.features.properties"), features);
        Path declarations = root.resolve("META-INF/pondererlib.features");
        if (Files.isDirectory(declarations)) {
            try (var files = Files.list(declarations)) {
                files.filter(path -> path.getFileName().toString().endsWith(".properties"))
                        .sorted()
                        .forEach(path -> readDeclaration(path, features));
            } catch (IOException error) {
                throw new IllegalStateException("Cannot read " + declarations, error);
            }
        }

        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (var namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path content = namespace.resolve("ponderer/content");
                if (!Files.isDirectory(content)) {
                    continue;
                }
                try (var manifests = Files.list(content)) {
                    // Manifests are sorted by path so references are collected in a stable order.
                    for (Path manifest : manifests.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                        try (var input = Files.newBufferedReader(manifest)) {
                            var json = JsonParser.parseReader(input).getAsJsonObject();
                            if (!json.has("scenes")) {
                                continue;
                            }
                            // A manifest with no formatVersion is accepted; any version other than
                            // 1 is skipped.
                            if (json.has("formatVersion") && json.get("formatVersion").getAsInt() != 1) {
                                continue;
                            }
                            // Any accepted manifest with a scenes array turns on CORE and
                            // RENDER_CACHE, even if the array is empty.
                            features.add(RuntimeFeature.CORE);
                            features.add(RuntimeFeature.RENDER_CACHE);
                            for (var id : json.getAsJsonArray("scenes")) {
                                String resource = id.getAsString();
                                // A non-matching id throws into the catch below, which drops the
                                // rest of that manifest's ids but keeps those already added.
                                if (!resource.matches("[a-z0-9_.-]+:ponderer/scenes/[a-z0-9/._-]+\\.json")) {
                                    throw new IllegalArgumentException("Invalid scene resource " + id);
                                }
                                references.add(resource);
                            }
                        } catch (IOException | RuntimeException error) {
                            warn("Cannot inspect content " + manifest, error);
                        }
                    }
                }
            }
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read content declarations in " + assets, error);
        }
    }

    /**
     * Each reference is looked up under this root's assets. For example, ex:ponderer/scenes/a.json
     * becomes assets/ex/ponderer/scenes/a.json. A reference found in several roots is decoded from
     * each one.
     */
    private static void readReferencedScenes(Path root, Set<String> references, EnumSet<RuntimeFeature> features) {
        var assets = root.resolve("assets").normalize();
        for (String reference : references) {
            String[] parts = reference.split(":", 2);
            var document = assets.resolve(parts[0]).resolve(parts[1]).normalize();
            // Paths that leave assets after normalising, or that do not exist here, are skipped
            // quietly, since the scene may live in a different root.
            if (!document.startsWith(assets) || !Files.isRegularFile(document)) {
                continue;
            }
            try (var reader = Files.newBufferedReader(document)) {
                for (String feature : SceneRuntimeRequirements.features(SceneCodec.decode(reader))) {
                    features.add(RuntimeFeature.parse(feature));
                }
            } catch (IOException | RuntimeException error) {
                warn("Cannot inspect scene " + document, error);
            }
        }
    }

    private static void warn(String message, Exception error) {
        System.getLogger("PondererLib/Mixins")
                .log(System.Logger.Level.WARNING, message + ": " + error);
    }

    private static void readDeclaration(Path path, EnumSet<RuntimeFeature> features) {
        if (!Files.isRegularFile(path)) {
            return;
        }
        Properties declaration = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            declaration.load(input);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read " + path, error);
        }
        // The separator accepts commas and whitespace, so "core, view text" gives three keys. A
        // leading space produces an empty first token, which the blank check skips.
        for (String key : declaration.getProperty("features", "").split("[,\\s]+")) {
            if (!key.isBlank()) {
                features.add(RuntimeFeature.parse(key));
            }
        }
    }
}
