// Stand-in for Fabric Loader (Fabric is not served): the stand-in game's Fabric start loads it once; it reads the
// fabric.mod.json of each classpath root and of each mod in the game directory's mods folder (a folder or a jar), and
// runs the mods' entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.loader.api.metadata.ModDependency;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    public static final String MOD_JSON = "fabric.mod.json";

    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Fabric Loader has not started");
        }
        return instance;
    }

    /** Finds the mods: the classpath roots holding a fabric.mod.json, then the game directory's mods folder. */
    public static FabricLoader load(Path gameDir) {
        FabricLoader loader = new FabricLoader(gameDir);
        try {
            // Only roots holding a fabric.mod.json become mods here, so the built-in minecraft,
            // java and fabricloader mods that Fabric Loader lists are absent.
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources(MOD_JSON))) {
                loader.add(rootOf(url));
            }
            Path modsFolder = gameDir.resolve("mods");
            if (Files.isDirectory(modsFolder)) {
                try (Stream<Path> entries = Files.list(modsFolder)) {
                    for (Path entry : entries.sorted().toList()) {
                        if (Files.isDirectory(entry)) {
                            loader.add(entry);
                        } else if (entry.toString().endsWith(".jar")) {
                            loader.add(FileSystems.newFileSystem(entry).getPath("/"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the Fabric mods", e);
        }
        instance = loader;
        return loader;
    }

    private void add(Path root) throws IOException {
        Path file = root.resolve(MOD_JSON);
        if (!Files.isRegularFile(file)) {
            return;
        }
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<ModDependency> depends = new ArrayList<>();
        if (json.has("depends")) {
            for (var entry : json.getAsJsonObject("depends").entrySet()) {
                depends.add(new ModDependency(entry.getKey(), strings(entry.getValue())));
            }
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            // Each entrypoint element is read as a string, so the object form with a value and an
            // adapter, which Fabric Loader accepts, fails here.
            json.getAsJsonObject("entrypoints").entrySet().forEach(entry -> entrypoints.put(entry.getKey(), strings(entry.getValue())));
        }
        List<String> mixins = new ArrayList<>();
        if (json.has("mixins")) {
            for (JsonElement mixin : json.getAsJsonArray("mixins")) {
                mixins.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
            }
        }
        String id = json.get("id").getAsString();
        ModMetadata metadata = new ModMetadata(id, Version.parse(json.get("version").getAsString()), depends, entrypoints, mixins);
        if (mods.putIfAbsent(id, new ModContainer(metadata, List.of(root))) != null) {
            throw new IllegalStateException("Mod " + id + " is present twice");
        }
    }

    private static List<String> strings(JsonElement element) {
        List<String> values = new ArrayList<>();
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
        } else {
            values.add(element.getAsString());
        }
        return values;
    }

    private static Path rootOf(URL modJson) throws IOException {
        try {
            if (modJson.getProtocol().equals("jar")) {
                URL jar = ((JarURLConnection) modJson.openConnection()).getJarFileURL();
                return FileSystems.newFileSystem(Path.of(jar.toURI())).getPath("/");
            }
            return Path.of(modJson.toURI()).getParent();
        } catch (URISyntaxException e) {
            throw new IOException("Bad classpath location " + modJson, e);
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Creates each mod's entrypoint classes of that kind, in mod order, and hands each to the call. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> call) {
        for (ModContainer mod : mods.values()) {
            for (String className : mod.getMetadata().entrypoints().getOrDefault(key, List.of())) {
                try {
                    // Each entry is taken as a class name and built through its no-argument
                    // constructor; a field or method reference after "::", which Fabric Loader
                    // accepts, fails here with a missing class.
                    call.accept(type.cast(Class.forName(className, true, FabricLoader.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className + " of " + mod.getMetadata().getId(), e);
                }
            }
        }
    }
}
