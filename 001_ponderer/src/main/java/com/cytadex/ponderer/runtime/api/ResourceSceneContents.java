/*
 * Loads content manifests from resources under ponderer/content and builds one RuntimeEngine per
 * accepted manifest. A single Ponder plugin then exposes each engine's scenes, tags and shared
 * text. reload closes the old engines and rebuilds everything from a resource manager; tick
 * applies pending work afterwards, running reload again when the extension set changed and
 * re-indexing Ponder when contents are marked dirty. Static state ties these together:
 * registerExtension and onItemTagsUpdated only set flags, and ContentPlugin reads CONTENTS when it
 * is asked to register. Failures are contained per manifest and per scene, and are logged instead
 * of thrown.
 */
package com.cytadex.ponderer.runtime.api;

import com.google.gson.Gson;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.core.ResourceAttribution;
import com.cytadex.ponderer.runtime.spi.AssetStructureSource;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.ResourceContentManifest;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.scene.StructureReferences;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.registration.DefaultPonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.registration.DefaultPonderTagRegistrationHelper;
import net.createmod.ponder.foundation.registration.DefaultSharedTextRegistrationHelper;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_7923;

import org.slf4j.Logger;

/** Loads resource content manifests and their scenes into isolated runtime engines. */
public final class ResourceSceneContents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Compiled extensions keyed by id, in registration order; a manifest names them in its
     * extensions list, and each one named is applied to that manifest's fresh engine during
     * reload.
     */
    private static final Map<String, Consumer<RuntimeEngine>> EXTENSIONS = new LinkedHashMap<>();
    /**
     * Engines from the last reload, in manifest-location order; ContentPlugin registers from this
     * list, and reload closes each engine before clearing it.
     */
    private static final List<Loaded> CONTENTS = new ArrayList<>();
    /**
     * Last manager passed to reload; it stays null until the first reload, which stops
     * registerExtension from asking tick for a refresh it could not carry out.
     */
    private static class_3300 resources;
    private static boolean installed;
    /**
     * Set by reload and onItemTagsUpdated, and cleared by tick once Ponder has been re-indexed.
     */
    private static boolean dirty;
    /**
     * Set when an extension is registered or unregistered after resources are known; tick then
     * runs reload again.
     */
    private static boolean refresh;

    private ResourceSceneContents() {
    }

    /** Installs scene texts and, once, the content Ponder plugin. */
    public static void install() {
        // Scene texts are installed on every call, before the once-only guard.
        SceneTexts.install();
        if (installed) {
            return;
        }
        installed = true;
        ResourceAttribution.initialize();
        PonderIndex.addPlugin(new ContentPlugin());
    }

    /** Registers a compiled extension by id; closing the handle unregisters it. Both schedule a reload. */
    public static AutoCloseable registerExtension(String id, Consumer<RuntimeEngine> installer) {
        // The result is discarded, so the call only checks the id before anything is stored.
        class_2960.method_60654(id);
        Objects.requireNonNull(installer);
        // putIfAbsent keeps the first installer; a second registration under the same id throws
        // instead of replacing it.
        if (EXTENSIONS.putIfAbsent(id, installer) != null) {
            throw new IllegalArgumentException("Duplicate content extension " + id);
        }
        refresh = resources != null;
        return () -> {
            // remove(id, installer) removes only this handle's own installer, so a second close
            // removes nothing and schedules no reload.
            if (EXTENSIONS.remove(id, installer)) {
                refresh = resources != null;
            }
        };
    }

    /** Build fresh manifest engines; unsupported or invalid manifests are independent failures. */
    public static void reload(class_3300 manager) {
        SceneTexts.reload(manager);
        resources = manager;
        // Every previous engine is closed and dropped first, so a manifest that now fails leaves
        // no stale scenes behind.
        CONTENTS.forEach(content -> content.engine().close());
        CONTENTS.clear();
        // Scene and storyboard ids accepted from earlier manifests in this pass; a later manifest
        // that reuses one loses that scene.
        Set<String> sceneIds = new HashSet<>();
        Set<String> storyboardIds = new HashSet<>();
        Map<class_2960, class_3298> manifests = manager.method_14488("ponderer/content",
                id -> id.method_12832().endsWith(".json"));
        // Walking the manifests through a TreeMap gives a stable order, so when two manifests
        // claim the same id, the one whose location sorts first keeps it.
        for (Map.Entry<class_2960, class_3298> manifestEntry : new TreeMap<>(manifests).entrySet()) {
            class_2960 manifestLocation = manifestEntry.getKey();
            // candidate holds an engine that CONTENTS does not yet own; the finally block closes
            // it if anything throws before the hand-off below.
            RuntimeEngine candidate = null;
            try (BufferedReader reader = manifestEntry.getValue().method_43039()) {
                ResourceContentManifest manifest = new Gson().fromJson(reader, ResourceContentManifest.class);
                // Only format version 1 with both lists present is accepted; anything else fails
                // this manifest alone.
                if (manifest == null || manifest.formatVersion != 1 || manifest.scenes == null
                        || manifest.extensions == null) {
                    throw new IllegalArgumentException("Unsupported or incomplete content manifest");
                }
                String namespace = manifestLocation.method_12836();
                AssetStructureSource structures = new AssetStructureSource(namespace, () -> manager);
                candidate = RuntimeEngine.create(namespace, structures, IngredientResolver.NONE,
                        RegistrationContribution.NONE, () -> false);
                for (String extensionId : manifest.extensions) {
                    Consumer<RuntimeEngine> extension = EXTENSIONS.get(extensionId);
                    // An unknown extension id fails the whole manifest, even when earlier
                    // extensions were already applied to the candidate; finally then closes it.
                    if (extension == null) {
                        throw new IllegalArgumentException("Missing compiled extension " + extensionId);
                    }
                    extension.accept(candidate);
                }
                // Accepted scenes and their ids are collected here and merged into the reload-wide
                // sets only after the manifest is stored.
                List<SceneSnapshot> loadedScenes = new ArrayList<>();
                Set<String> loadedSceneIds = new HashSet<>();
                Set<String> loadedStoryboardIds = new HashSet<>();
                for (String reference : manifest.scenes) {
                    // Each scene is checked inside its own try, so a bad scene is logged and
                    // skipped while the rest of the manifest still loads.
                    try {
                        class_2960 sceneLocation = class_2960.method_60654(reference);
                        // The location's method_12832 must start with ponderer/scenes/ and end in
                        // .json; for example, ponderer/scenes/mill.json passes and
                        // scenes/mill.json fails.
                        if (!sceneLocation.method_12832().startsWith("ponderer/scenes/")
                                || !sceneLocation.method_12832().endsWith(".json")) {
                            throw new IllegalArgumentException("Expected ponderer/scenes/*.json");
                        }
                        DslScene scene;
                        try (BufferedReader sceneReader = manager.getResourceOrThrow(sceneLocation).method_43039()) {
                            scene = SceneCodec.decode(sceneReader);
                        }
                        if (scene == null || scene.id == null || scene.scenes == null || scene.items == null
                                || scene.tags == null || scene.customTags == null) {
                            throw new IllegalArgumentException("Incomplete scene document");
                        }
                        // The id is rebuilt in the manifest's namespace from its method_12832 part
                        // alone, so a document cannot place its scene in another namespace.
                        scene.id = class_2960.method_60655(namespace, class_2960.method_60654(scene.id).method_12832()).toString();
                        // Loaded scenes are detached from any pack and marked as exported and not
                        // editable.
                        scene.pack = null;
                        scene.exported = true;
                        scene.editable = false;
                        // Checked against the steps of this candidate engine, which now include
                        // those added by the manifest's extensions.
                        SceneRequirements.require(scene, candidate.steps());
                        // This runs before the segment loop below, which reads segment.steps
                        // without a null guard.
                        if (scene.scenes.stream().anyMatch(segment -> segment == null || segment.steps == null)) {
                            throw new IllegalArgumentException("Null segment or steps");
                        }
                        // Each item binding must yield an id, and any NBT filter it carries goes
                        // through class_2522.method_10718 here, so a filter it rejects fails at
                        // load time.
                        for (int i = 0; i < scene.items.size(); i++) {
                            if (SceneItemBindings.id(scene.items.get(i)) == null) {
                                throw new IllegalArgumentException("Invalid item binding " + scene.items.get(i));
                            }
                            String nbtFilter = SceneItemBindings.nbtFilter(scene, i);
                            if (nbtFilter != null) {
                                class_2522.method_10718(nbtFilter);
                            }
                        }
                        // Tag strings are only checked as ids; the results are discarded.
                        for (String tag : scene.tags) {
                            class_2960.method_60654(tag);
                        }
                        // A custom tag must sit in the manifest's own namespace and have a
                        // definition, which registerTags later reads without a null check.
                        for (Map.Entry<String, DslScene.CustomTag> tagEntry : scene.customTags.entrySet()) {
                            if (!class_2960.method_60654(tagEntry.getKey()).method_12836().equals(namespace)
                                    || tagEntry.getValue() == null) {
                                throw new IllegalArgumentException("Custom tag must belong to " + namespace + ": "
                                        + tagEntry.getKey());
                            }
                        }
                        // Every structure the scene references is loaded now, so one that fails to
                        // load fails the scene here; bare names are resolved in the manifest's
                        // namespace.
                        Set<String> referencedStructures = new LinkedHashSet<>();
                        StructureReferences.collect(scene, referencedStructures);
                        for (String reference2 : referencedStructures) {
                            class_2960 structureLocation = reference2.contains(":")
                                    ? class_2960.method_60654(reference2)
                                    : class_2960.method_60655(namespace, reference2);
                            structures.loadSchematic(structureLocation);
                        }
                        Set<String> storyboards = new HashSet<>();
                        // A single segment takes the scene id as its storyboard id; otherwise it
                        // is the scene id plus _ and the segment id, or the 1-based position when
                        // that id is blank. For example, pack:mill with segments intro and unnamed
                        // gives pack:mill_intro and pack:mill_2. Segments with no steps get no
                        // storyboard.
                        for (int i = 0; i < scene.scenes.size(); i++) {
                            DslScene.SceneSegment segment = scene.scenes.get(i);
                            if (segment.steps.isEmpty()) {
                                continue;
                            }
                            String suffix = segment.id == null || segment.id.isBlank()
                                    ? Integer.toString(i + 1)
                                    : segment.id;
                            String storyboard = class_2960.method_60654(scene.id
                                    + (scene.scenes.size() > 1 ? "_" + suffix : "")).toString();
                            // A storyboard id must be unique within the scene, within this
                            // manifest and across the earlier manifests of this pass.
                            if (!storyboards.add(storyboard) || storyboardIds.contains(storyboard)
                                    || loadedStoryboardIds.contains(storyboard)) {
                                throw new IllegalArgumentException("Duplicate storyboard ID " + storyboard);
                            }
                        }
                        // Scene ids follow the same rule; all checks run before anything is
                        // recorded, so a rejected scene leaves no ids behind.
                        if (sceneIds.contains(scene.id) || loadedSceneIds.contains(scene.id)) {
                            throw new IllegalArgumentException("Duplicate scene ID " + scene.id);
                        }
                        loadedScenes.add(SceneSnapshot.of(scene));
                        loadedSceneIds.add(scene.id);
                        loadedStoryboardIds.addAll(storyboards);
                    } catch (Exception exception) {
                        LOGGER.error("Ponderer Lib content {} scene {} unavailable: {}",
                                manifestLocation, reference, exception.toString());
                    }
                }
                // The catalog holds only scenes that passed every check; a manifest whose scenes
                // all failed is still stored with an empty catalog.
                candidate.replaceCatalog(() -> loadedScenes);
                CONTENTS.add(new Loaded(namespace, manifest.attribution, candidate));
                sceneIds.addAll(loadedSceneIds);
                storyboardIds.addAll(loadedStoryboardIds);
                // CONTENTS now owns the engine, so clearing candidate keeps finally from closing a
                // live engine.
                candidate = null;
                LOGGER.info("Ponderer Lib content {}: loaded {} scenes", manifestLocation, loadedScenes.size());
            } catch (Exception exception) {
                LOGGER.error("Ponderer Lib content {} unavailable: {}", manifestLocation, exception.toString());
            } finally {
                if (candidate != null) {
                    candidate.close();
                }
            }
        }
        // Marks contents for re-indexing on the next tick and clears refresh, since this pass
        // already used the current extension set.
        dirty = true;
        refresh = false;
    }

    /** Applies a pending extension reload and re-indexes Ponder when contents changed. */
    public static void tick() {
        // A pending refresh runs reload with the last manager, and reload sets dirty, so Ponder is
        // re-indexed in the same tick.
        if (refresh) {
            reload(resources);
        }
        if (!dirty) {
            return;
        }
        // However many changes set dirty, re-indexing happens at most once per tick.
        dirty = false;
        PonderIndex.reload();
        LOGGER.info("Ponderer Lib registered {} resource content manifests", CONTENTS.size());
    }

    public static void onItemTagsUpdated() {
        // Item tag changes mark contents dirty only when some loaded scene has tag-based item
        // bindings.
        boolean hasTagBinding = CONTENTS.stream().anyMatch(content -> content.engine().catalog()
                .getScenes().stream().anyMatch(SceneItemBindings::hasTagBindings));
        if (hasTagBinding) {
            dirty = true;
        }
    }

    /**
     * attribution comes from the manifest and decides whether the exported attribution tag is
     * registered for this namespace.
     */
    private record Loaded(String namespace, boolean attribution, RuntimeEngine engine) {
    }

    /**
     * One Ponder plugin that passes each registration on to every loaded engine's own plugin, with
     * a helper bound to that content's namespace; the helpers Ponder passes in are ignored.
     */
    private static final class ContentPlugin implements PonderPlugin {
        @Override
        public String getModId() {
            return "pondererlib";
        }

        @Override
        @SuppressWarnings("unchecked")
        public void registerScenes(PonderSceneRegistrationHelper<class_2960> ignored) {
            for (Loaded content : CONTENTS) {
                // A fresh helper for each content scopes its scenes to that namespace.
                content.engine().plugin().registerScenes((PonderSceneRegistrationHelper) new DefaultPonderSceneRegistrationHelper(
                        content.namespace(), (PonderSceneRegistry) PonderIndex.getSceneAccess()));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void registerTags(PonderTagRegistrationHelper<class_2960> ignored) {
            // Tag ids registered during this pass, shared across all contents, so a tag defined by
            // several scenes or namespaces is registered once.
            Set<class_2960> registeredTags = new HashSet<>();
            for (Loaded content : CONTENTS) {
                DefaultPonderTagRegistrationHelper tags = new DefaultPonderTagRegistrationHelper(
                        content.namespace(), (PonderTagRegistry) PonderIndex.getTagAccess(),
                        (PonderLocalization) (Object) PonderIndex.getLangAccess());
                for (DslScene scene : content.engine().catalog().getActiveScenes()) {
                    for (Map.Entry<String, DslScene.CustomTag> custom : scene.customTags.entrySet()) {
                        class_2960 id = SceneVariants.tagId(scene, custom.getKey());
                        // Tags Ponder already lists are skipped as well, so a custom tag never
                        // replaces an existing one.
                        if (!registeredTags.add(id) || PonderIndex.getTagAccess().getListedTags()
                                .stream().anyMatch(tag -> tag.getId().equals(id))) {
                            continue;
                        }
                        DslScene.CustomTag definition = custom.getValue();
                        // The icon id falls back to minecraft:book when unset, and the item falls
                        // back to class_1802.field_8529 when method_12829 gives null or the id
                        // names no registry entry.
                        class_2960 iconId = class_2960.method_12829(definition.icon == null
                                ? "minecraft:book" : definition.icon);
                        tags.registerTag(id)
                                .title(definition.title == null ? id.method_12832() : definition.title.resolve())
                                .description(definition.description == null ? "" : definition.description.resolve())
                                .item(iconId == null ? class_1802.field_8529
                                        : (class_1935) class_7923.field_41178.method_17966(iconId)
                                        .orElse(class_1802.field_8529))
                                .register();
                        SceneTexts.localizeTag(id, definition.title, definition.description);
                    }
                }
                // The attribution tag is registered once per namespace, and this add also reserves
                // its id against a later custom tag of the same name.
                if (content.attribution() && registeredTags.add(
                        class_2960.method_60655(content.namespace(), "ponderer_exported"))) {
                    PonderAttribution.register(content.namespace(), (PonderTagRegistrationHelper) tags);
                }
                // The engine's own plugin registers its tags last, with the same namespaced
                // helper.
                content.engine().plugin().registerTags((PonderTagRegistrationHelper) tags);
            }
        }

        @Override
        public void registerSharedText(SharedTextRegistrationHelper ignored) {
            // Shared text is registered the same way, once per content under its namespace.
            for (Loaded content : CONTENTS) {
                content.engine().plugin().registerSharedText(new DefaultSharedTextRegistrationHelper(
                        content.namespace(), (PonderLocalization) (Object) PonderIndex.getLangAccess()));
            }
        }
    }
}
