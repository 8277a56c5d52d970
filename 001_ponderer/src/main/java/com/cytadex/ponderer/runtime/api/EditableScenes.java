/*
 * Keeps a static registry of Java-built scenes keyed by scene id, each tied to the RuntimeEngine
 * that owns it, along with per-engine customizers and replacement scenes keyed by runtimeSource.
 * register stores a copy of the source's scene but does not touch any catalog. Registration.reload
 * recompiles the source, runs the engine's customizers, swaps in an override if present,
 * validates, and replaces that scene's catalog entry. Overrides are read only during reload, so
 * changing them has no effect until a scene reloads. release drops an engine's sources and
 * customizers together.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.class_2960;

/** Owns Java scene sources, their overrides, and publication of the effective catalog. */
public final class EditableScenes {
    /**
     * Insertion order makes scenes(), sourceIds() and findBySceneId follow registration order.
     */
    private static final Map<String, Registration> SOURCES = new LinkedHashMap<>();
    /**
     * Identity keys: engines are matched by reference, not by equals.
     */
    private static final Map<RuntimeEngine, List<Consumer<DslScene>>> CUSTOMIZERS = new IdentityHashMap<>();
    /**
     * Never mutated in place; each change swaps in a new immutable map.
     */
    private static Map<String, DslScene> overrides = Map.of();

    private EditableScenes() {}

    public static AutoCloseable customize(RuntimeEngine engine, Consumer<DslScene> customizer) {
        Objects.requireNonNull(customizer);
        // The returned handle removes this customizer and drops the engine's entry once its list
        // is empty. Customizers only affect reloads that run after they are added.
        var customizers = CUSTOMIZERS.computeIfAbsent(engine, ignored -> new ArrayList<>());
        customizers.add(customizer);
        return () -> {
            customizers.remove(customizer);
            if (customizers.isEmpty()) CUSTOMIZERS.remove(engine);
        };
    }

    public static Registration register(RuntimeEngine engine, Supplier<DslScene> source) {
        // The source is called once here to learn the id. A null scene or a null id throws
        // NullPointerException.
        var document = Objects.requireNonNull(source.get());
        var id = Objects.requireNonNull(document.id);
        // Rejects ids that are not valid resource locations.
        class_2960.method_60654(id);
        var registration = new Registration(engine, source, id);
        // putIfAbsent keeps the first registration. A second one with the same id throws, even
        // when it comes from another engine.
        if (SOURCES.putIfAbsent(id, registration) != null) {
            throw new IllegalArgumentException("Duplicate Java scene " + id);
        }
        // A copy of the scene is stored, and runtimeSource is stamped with the id so that owner()
        // and the override map can find it.
        registration.document = SceneCodec.copy(document);
        registration.document.runtimeSource = id;
        return registration;
    }

    public static void setOverrides(List<DslScene> scenes) {
        var next = new LinkedHashMap<String, DslScene>();
        for (var scene : scenes) {
            // Scenes without runtimeSource are skipped. A duplicate throws before overrides is
            // reassigned, so a failed call leaves the previous overrides in place.
            if (scene.runtimeSource != null && next.putIfAbsent(
                    scene.runtimeSource, SceneCodec.snapshot(scene)) != null) {
                throw new IllegalArgumentException("Duplicate Java scene override " + scene.runtimeSource);
            }
        }
        overrides = Map.copyOf(next);
    }

    public static List<DslScene> overrides() {
        return overrides.values().stream().map(SceneCodec::snapshot).toList();
    }

    public static void putOverride(DslScene scene) {
        // Unlike setOverrides, this requires a registered owner and an unchanged id, and it
        // validates before touching the map.
        validate(scene);
        var next = new LinkedHashMap<>(overrides);
        next.put(scene.runtimeSource, SceneCodec.snapshot(scene));
        overrides = Map.copyOf(next);
    }

    public static void clearOverrides() {
        overrides = Map.of();
    }

    public static @Nullable RuntimeEngine owner(DslScene scene) {
        var source = SOURCES.get(scene.runtimeSource);
        return source == null ? null : source.engine;
    }

    public static void validate(DslScene scene) {
        var engine = owner(scene);
        if (engine == null) throw new IllegalArgumentException("Java host is not available: " + scene.runtimeSource);
        // For example, runtimeSource "mod:a" with id "mod:b" fails here.
        if (!scene.runtimeSource.equals(scene.id)) {
            throw new IllegalArgumentException("Java scene identity cannot change: " + scene.runtimeSource);
        }
        SceneRequirements.require(scene, engine.steps());
    }

    public static @Nullable SceneCatalog.SceneMatch findBySceneId(class_2960 itemId, int index) {
        // The first source in registration order whose engine finds a match wins. An engine owning
        // several sources is asked once per source.
        for (var source : SOURCES.values()) {
            var match = source.engine.catalog().findBySceneId(itemId, index);
            if (match != null) return match;
        }
        return null;
    }

    public static List<DslScene> scenes() {
        return SOURCES.values().stream().map(reg -> SceneCodec.snapshot(reg.document)).toList();
    }

    public static List<String> sourceIds() {
        return List.copyOf(SOURCES.keySet());
    }

    public static void release(RuntimeEngine engine) {
        SOURCES.values().removeIf(registration -> registration.engine == engine);
        CUSTOMIZERS.remove(engine);
    }

    public static final class Registration {
        private final RuntimeEngine engine;
        private final Supplier<DslScene> source;
        private final String id;
        private DslScene document;

        private Registration(RuntimeEngine engine, Supplier<DslScene> source, String id) {
            this.engine = Objects.requireNonNull(engine);
            this.source = source;
            this.id = id;
        }

        public DslScene reload() {
            return reload(Objects.requireNonNull(source.get()));
        }

        private DslScene reload(DslScene compiled) {
            if (!id.equals(compiled.id)) {
                throw new IllegalArgumentException("Java scene identity changed: " + id);
            }
            // Customizers mutate this private copy, not the object the supplier returned.
            compiled = SceneCodec.copy(compiled);
            for (var customizer : CUSTOMIZERS.getOrDefault(engine, List.of())) {
                customizer.accept(compiled);
            }
            // When an override exists, it replaces the compiled and customized scene entirely, and
            // the customizer output is discarded.
            var next = SceneCodec.copy(overrides.getOrDefault(id, compiled));
            if (!id.equals(next.id)) {
                throw new IllegalArgumentException("Java scene override identity changed: " + id);
            }
            next.runtimeSource = id;
            next.pack = null;
            // Validation runs after runtimeSource is set, because owner() looks the scene up by
            // it.
            validate(next);

            var catalog = new ArrayList<SceneSnapshot>();
            // The catalog is rebuilt with every other source's scenes kept in order and this id's
            // entry dropped and appended last. For example, [x, A, y] becomes [x, y, A] when A
            // reloads.
            for (var scene : engine.catalog().getScenes()) {
                if (!id.equals(scene.runtimeSource)) catalog.add(SceneSnapshot.of(scene));
            }
            catalog.add(SceneSnapshot.of(next));
            engine.replaceCatalog(() -> catalog);
            // document changes only after the catalog is replaced. Any earlier exception leaves
            // both the catalog and document as they were.
            document = next;
            return SceneCodec.snapshot(next);
        }
    }
}
