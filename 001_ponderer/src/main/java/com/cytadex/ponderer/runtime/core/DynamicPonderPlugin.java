/*
 * Turns the active scenes of a SceneCatalog into Ponder registrations. registerScenes validates
 * each scene and resolves its items, tags and per-segment schematics, then adds one storyboard per
 * non-empty segment, while registerTags and registerSharedText walk the same active scenes for
 * tags and shared text. Each scene pass first clears the item NBT bindings, the routed structure
 * handles and the catalog's ponder-id mapping, so registering again starts from empty state. The
 * contribution hooks run before and after tags and after scenes. Once close has run, all three
 * registration methods return at once, and the bindings and structure routes it owns are released.
 */
package com.cytadex.ponderer.runtime.core;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.api.NbtSceneFilter;
import com.cytadex.ponderer.runtime.api.SceneCatalog;
import com.cytadex.ponderer.runtime.api.SceneItemBindings;
import com.cytadex.ponderer.runtime.api.SceneVariants;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.scene.DslScene;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.minecraft.class_2960;

import org.slf4j.Logger;

public final class DynamicPonderPlugin implements PonderPlugin, AutoCloseable {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final SceneCatalog catalog;
    private final SceneCompiler compiler;
    private final RegistrationContribution contribution;
    /**
     * Routes each schematic id to a runtime handle tied to this plugin's StructureSource; closed
     * at the start of every registerScenes pass and again by close.
     */
    private final RuntimeStructureSources.Registration structures;
    /**
     * Item-to-scene NBT filters gathered while segments are registered; cleared at the start of
     * each scene pass and released on close.
     */
    private final NbtSceneFilter.Registration bindings = new NbtSceneFilter.Registration();
    /**
     * Set only by close; it turns every later registration callback into a no-op.
     */
    private boolean closed;

    public DynamicPonderPlugin(SceneCatalog catalog, SceneCompiler compiler, RegistrationContribution contribution,
            StructureSource source) {
        this.catalog = catalog;
        this.compiler = compiler;
        this.contribution = contribution;
        this.structures = new RuntimeStructureSources.Registration(source);
    }

    @Override
    public String getModId() {
        return compiler.getModId();
    }

    /**
     * A scene that fails validation or resolves to no items is logged and skipped, so one bad
     * scene never stops the rest. The segment list, the structure list and the catalog index are
     * all matched by position.
     */
    private void registerScene(PonderSceneRegistrationHelper<class_2960> helper, DslScene scene) {
        try {
            compiler.validate(scene);
        } catch (IllegalArgumentException error) {
            LOGGER.error("Scene unavailable: {}", error.getMessage());
            return;
        }
        if (scene.items == null || scene.items.isEmpty()) {
            LOGGER.warn("Scene {} has no items; skipping", scene.id);
            return;
        }
        List<class_2960> components = SceneItemBindings.resolve(scene.items);
        // Bindings come from the whole scene, so every bound item is registered against the id of
        // each segment that gets a storyboard.
        List<SceneItemBindings.ResolvedBinding> bindings = SceneItemBindings.resolveWithNbt(scene);
        if (components.isEmpty()) {
            LOGGER.warn("Scene {} has no valid items; skipping", scene.id);
            return;
        }
        class_2960[] tags = resolveTags(scene);
        List<DslScene.SceneSegment> scenes = compiler.normalizeScenes(scene);
        // Read with get(index) below, so it needs an entry for every segment position, including
        // empty ones.
        List<class_2960> structures = compiler.resolveSceneSchematics(scene, scenes);
        MultiSceneBuilder multi = helper.forComponents(components);
        for (int index = 0; index < scenes.size(); index++) {
            DslScene.SceneSegment current = scenes.get(index);
            // An empty segment adds no storyboard, bindings or id mapping, but it keeps its index,
            // so later segments' suffixes and catalog indices still match their positions.
            if (current.steps == null || current.steps.isEmpty())
                continue;
            class_2960 structure = structures.get(index);
            multi.addStoryBoard(this.structures.route(structure),
                    compiler.createStoryBoard(scene, current, index, scenes.size()), tags);
            // The namespace of scene.id is dropped and the compiler's mod id is used instead.
            // Example: id "other:gears" with two segments gives "<modId>:gears_<suffix>", and with
            // one segment just "<modId>:gears"; an id that does not parse becomes "scene".
            class_2960 base = class_2960.method_12829(scene.id);
            String path = base == null ? "scene" : base.method_12832();
            String suffixedPath = scenes.size() > 1 ? path + "_" + compiler.sceneSuffix(current, index) : path;
            String fullSceneId = compiler.getModId() + ":" + suffixedPath;
            for (SceneItemBindings.ResolvedBinding binding : bindings)
                this.bindings.registerScene(binding.itemId(), fullSceneId, NbtSceneFilter.parseNbt(binding.nbtFilter()));
            // Lets the catalog map a registered Ponder id back to its scene key and segment index.
            catalog.registerPonderIdMapping(fullSceneId, scene.sceneKey(), index);
        }
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<class_2960> helper) {
        if (closed)
            return;
        // Items that resolve to nothing get no tags here, matching registerScene, which skips such
        // scenes.
        contribution.beforeTags(helper);
        for (DslScene scene : catalog.getActiveScenes()) {
            class_2960[] tags = resolveTags(scene);
            for (class_2960 item : SceneItemBindings.resolve(scene.items))
                for (class_2960 tag : tags)
                    helper.addTagToComponent(item, tag);
        }
        contribution.afterTags(helper);
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<class_2960> helper) {
        if (closed)
            return;
        // Clearing first keeps handles, NBT bindings and id mappings from a previous pass from
        // piling up when scenes are registered again.
        bindings.clear();
        structures.close();
        catalog.clearPonderIdMapping();
        for (DslScene scene : catalog.getActiveScenes())
            registerScene(helper, scene);
        contribution.afterScenes(helper);
    }

    /**
     * A contributed tag id is kept only if it parses as a resource location; the stored value is
     * SceneVariants.tagId of it. The LinkedHashSet keeps the first order and drops ids that map to
     * the same tag, so two ids yielding one tag add it once.
     */
    private class_2960[] resolveTags(DslScene scene) {
        Set<class_2960> result = new LinkedHashSet<>();
        for (String tagId : contribution.tagsFor(scene.tags)) {
            class_2960 id = class_2960.method_12829(tagId);
            if (id != null)
                result.add(SceneVariants.tagId(scene, tagId));
        }
        return result.toArray(class_2960[]::new);
    }

    @Override
    public void registerSharedText(SharedTextRegistrationHelper helper) {
        if (closed)
            return;
        for (DslScene scene : catalog.getActiveScenes()) {
            for (DslScene.SceneSegment sceneSegment : compiler.normalizeScenes(scene)) {
                if (sceneSegment.steps == null)
                    continue;
                for (DslScene.DslStep step : sceneSegment.steps) {
                    // Only steps of type "shared_text", in any letter case, are read here;
                    // segments are re-normalized because this can run apart from registerScenes.
                    if (step == null || step.type == null || !"shared_text".equalsIgnoreCase(step.type))
                        continue;
                    // A null or blank key, or text that resolves to blank, is skipped rather than
                    // registered empty.
                    if (step.key == null || step.key.isBlank() || step.text == null || step.text.resolve().isBlank())
                        continue;
                    helper.registerSharedText(step.key, step.text.resolve());
                }
            }
        }
    }

    @Override
    public void close() {
        closed = true;
        bindings.close();
        structures.close();
    }
}
