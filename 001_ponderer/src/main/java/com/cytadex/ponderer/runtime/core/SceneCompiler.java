/*
 * Compiles a parsed scene document into playable ponder scenes, either one segment at a time into
 * a standalone PonderScene for timeline playback (compile) or as a storyboard callback
 * (createStoryBoard). Steps can also be fed in one at a time through the SceneProgram returned by
 * program. Each path follows the same order: run the BEFORE Java fragments, apply each step
 * through the shared SceneStepExecutor with a fresh StepContext, run the AFTER fragments, then let
 * the executor finish the timeline. Segment structures are resolved from the document's structure
 * pool or from explicit references, defaulting to ponder:debug/scene_1.
 */
package com.cytadex.ponderer.runtime.core;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.JavaFragments;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.api.RuntimeScenes;
import com.cytadex.ponderer.runtime.api.SceneItemBindings;
import com.cytadex.ponderer.runtime.api.SceneProgram;
import com.cytadex.ponderer.runtime.api.SceneRequirements;
import com.cytadex.ponderer.runtime.api.SceneTexts;
import com.cytadex.ponderer.runtime.api.StepBuildContext;
import com.cytadex.ponderer.runtime.api.StepRegistry;
import com.cytadex.ponderer.runtime.mixin.TickingInstructionAccessor;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneNormalizer;
import com.cytadex.ponderer.scene.SceneRuntimeRequirements;
import com.cytadex.ponderer.scene.SceneStepTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3341;
import net.minecraft.class_3492;

import org.slf4j.Logger;

public final class SceneCompiler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final String namespace;
    private final StructureSource structures;
    private final SceneStepExecutor executor;
    private final StepRegistry steps;
    private final JavaFragments fragments;
    /**
     * Read on every normalizeScenes call rather than captured once, so the editable default can
     * change between compiles.
     */
    private final BooleanSupplier defaultEditable;

    public SceneCompiler(String namespace, StructureSource structures, IngredientResolver ingredients, BooleanSupplier defaultEditable) {
        this(namespace, structures, ingredients, defaultEditable, new StepRegistry());
    }

    public SceneCompiler(String namespace, StructureSource structures, IngredientResolver ingredients, BooleanSupplier defaultEditable,
            StepRegistry steps) {
        this(namespace, structures, ingredients, defaultEditable, steps, new JavaFragments());
    }

    /**
     * The executor is handed the same structure source and step registry, so the steps that
     * validate accepts are the ones applyStep runs.
     */
    public SceneCompiler(String namespace, StructureSource structures, IngredientResolver ingredients, BooleanSupplier defaultEditable,
            StepRegistry steps, JavaFragments fragments) {
        this.steps = steps;
        this.fragments = fragments;
        this.namespace = namespace;
        this.structures = structures;
        this.executor = new SceneStepExecutor(structures, ingredients, steps);
        this.defaultEditable = defaultEditable;
    }

    /**
     * Builds a one-segment document whose step list grows as steps arrive; each step is applied to
     * the builder immediately, so callers must finish all step calls before close.
     */
    SceneProgram program(String sceneId, String segmentId, SceneBuilder builder, SceneBuildingUtil util) {
        RuntimeScenes.adopt(builder.getScene());
        DslScene document = new DslScene();
        document.id = sceneId;
        DslScene.SceneSegment segment = new DslScene.SceneSegment();
        segment.id = segmentId;
        segment.steps = new ArrayList<>();
        document.scenes = List.of(segment);
        SceneStepExecutor.StepContext context = new SceneStepExecutor.StepContext();
        StepBuildContext buildContext = new StepBuildContext(builder, util, sceneId, null, context.sectionLinks, context.entityLinks, context.state,
                context.actions);
        fragments.buildScene(segmentId, JavaFragments.Position.BEFORE, buildContext);
        return new SceneProgram() {
            // Guards against steps after close and makes a second close a no-op, so the AFTER
            // fragments and finishTimeline run at most once.
            private boolean closed;

            @Override
            public StepBuildContext context() {
                return buildContext;
            }

            @Override
            public void step(DslScene.DslStep step) {
                if (closed) {
                    throw new IllegalStateException("Scene program already closed");
                }
                if (step == null || step.type == null) {
                    throw new IllegalArgumentException(sceneId + "/" + segmentId + ": missing step type");
                }
                // The step is appended before withAnchors runs, so the document-wide anchor pass
                // sees it together with all earlier steps.
                segment.steps.add(step);
                SceneCodec.withAnchors(document);
                // Used only to label feature requirements; a step without an id still yields a
                // location, ending in "null".
                String location = sceneId + "/" + segmentId + "/" + step.id;
                for (String feature : SceneRuntimeRequirements.stepFeatures(step.type)) {
                    RuntimeFeatures.require(RuntimeFeature.parse(feature), location);
                }
                // The type is lower-cased with Locale.ROOT before the lookup, so mixed-case step
                // types still match the interface set.
                if (SceneStepTypes.INTERFACES.contains(step.type.toLowerCase(Locale.ROOT))) {
                    RuntimeFeatures.requireInterfaces(location);
                }
                executor.applyStep(builder, util, document, step, context);
            }

            @Override
            public void close() {
                if (closed) {
                    return;
                }
                closed = true;
                fragments.buildScene(segmentId, JavaFragments.Position.AFTER, buildContext);
                executor.finishTimeline(builder, context);
            }
        };
    }

    void validate(DslScene scene) {
        SceneRequirements.require(scene, steps);
    }

    public String getModId() {
        return namespace;
    }

    /**
     * Returns one structure per segment, and a segment without its own reference inherits the
     * previous one. Example with pool ["a","b"]: segments with no ref, "2", and no ref give
     * ponder:a, ponder:b, ponder:b. An unusable reference logs a warning and keeps the current
     * structure.
     */
    List<class_2960> resolveSceneSchematics(DslScene scene, List<DslScene.SceneSegment> sceneList) {
        List<class_2960> resolved = new ArrayList<>();
        class_2960 current = resolveDefaultSchematic(scene);

        for (int i = 0; i < sceneList.size(); i++) {
            DslScene.SceneSegment sc = sceneList.get(i);
            // A segment-level structure field takes precedence over any show_structure step inside
            // the segment.
            String explicit = sc.structure == null ? extractExplicitStructureRef(sc) : sc.structure;
            if (explicit != null) {
                class_2960 next = resolveStructureReference(scene, explicit);
                if (next != null) {
                    current = next;
                } else {
                    // The segment is reported 1-based here, while the list index is 0-based.
                    LOGGER.warn("Invalid show_structure.structure '{}' in scene {} segment {}",
                            explicit, scene.id, i + 1);
                }
            }
            resolved.add(current);
        }

        return resolved;
    }

    /**
     * The first pool entry is the starting structure; without a pool the debug scene is used.
     */
    private class_2960 resolveDefaultSchematic(DslScene scene) {
        List<String> pool = getStructurePool(scene);
        if (!pool.isEmpty()) {
            class_2960 fromPool = resolveSchematic(pool.get(0));
            if (fromPool != null) {
                return fromPool;
            }
        }
        return class_2960.method_60655("ponder", "debug/scene_1");
    }

    /**
     * A non-empty structures list wins over the single structure field; a blank single value
     * counts as no pool.
     */
    private List<String> getStructurePool(DslScene scene) {
        if (scene.structures != null && !scene.structures.isEmpty()) {
            return scene.structures;
        }
        if (scene.structure != null && !scene.structure.isBlank()) {
            return List.of(scene.structure);
        }
        return List.of();
    }

    /**
     * Only the first show_structure step is consulted; if its structure is blank the segment has
     * no explicit reference, even if a later show_structure names one.
     */
    private String extractExplicitStructureRef(DslScene.SceneSegment sc) {
        if (sc == null || sc.steps == null) {
            return null;
        }
        for (DslScene.DslStep step : sc.steps) {
            if (step == null || step.type == null) {
                continue;
            }
            if ("show_structure".equalsIgnoreCase(step.type)) {
                if (step.structure == null || step.structure.isBlank()) {
                    return null;
                }
                return step.structure.trim();
            }
        }
        return null;
    }

    /**
     * A numeric reference is read as a 1-based pool position first, then 0 is also accepted as the
     * first entry. With a pool of three, "1" and "0" both give entry 0 and "3" gives entry 2. "4"
     * or "-1" fall through and are resolved as plain names.
     */
    private class_2960 resolveStructureReference(DslScene scene, String ref) {
        if (ref == null || ref.isBlank()) {
            return null;
        }

        List<String> pool = getStructurePool(scene);
        Integer parsed = tryParseInt(ref);
        if (parsed != null) {
            int index = -1;
            if (parsed >= 1 && parsed <= pool.size()) {
                index = parsed - 1;
            } else if (parsed >= 0 && parsed < pool.size()) {
                index = parsed;
            }
            if (index >= 0) {
                return resolveSchematic(pool.get(index));
            }
        }

        return resolveSchematic(ref);
    }

    /**
     * Any parse failure yields null, which sends non-numeric references to name resolution.
     */
    private Integer tryParseInt(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Blank input gives the debug scene. Input with a colon is parsed as a full id, falling back
     * to the debug scene if parsing returns null. Anything else goes into the ponder namespace, so
     * "mill" becomes ponder:mill.
     */
    private class_2960 resolveSchematic(String structure) {
        if (structure == null || structure.isBlank()) {
            return class_2960.method_60655("ponder", "debug/scene_1");
        }
        if (structure.contains(":")) {
            class_2960 loc = class_2960.method_12829(structure);
            return loc == null ? class_2960.method_60655("ponder", "debug/scene_1") : loc;
        }
        return class_2960.method_60655("ponder", structure);
    }

    /**
     * Wraps every instruction so TimelinePlayback can hold a step in place, and groups the wrapped
     * instructions by step. It also totals durations so finishTimeline can stretch the scene to
     * cover non-blocking effects that outlast the blocking ones.
     */
    private static final class TimelineSceneBuilder extends PonderSceneBuilder {
        private final TimelinePlayback playback = new TimelinePlayback();
        /**
         * Stays -1 until the first beginStep; instructions added before that are scheduled but not
         * grouped under any step.
         */
        private int stepIndex = -1;
        /**
         * Sum of durations of blocking instructions only: the tick at which the next instruction
         * will start.
         */
        private int scheduledTicks;
        /**
         * Latest end tick of any instruction, blocking or not, measured from its start in
         * scheduledTicks.
         */
        private int effectEndTick;

        TimelineSceneBuilder(PonderScene scene) {
            super(scene);
        }

        void beginStep() {
            stepIndex++;
            playback.steps.add(new ArrayList<>());
        }

        /**
         * Appends a final instruction that adds just enough scene time to reach the later of the
         * two ends. Example: blocking total 40 and a non-blocking 25-tick effect started at 30
         * give endTick 55; if the scene already counts 50 ticks, 5 are added, and never a negative
         * amount.
         */
        void finishTimeline() {
            int endTick = Math.max(scheduledTicks, effectEndTick);
            super.addInstruction(new PonderInstruction() {
                public void onScheduled(PonderScene scene) {
                    scene.addToSceneTime(Math.max(0, endTick - scene.getTotalTime()));
                }
                public boolean isComplete() {
                    return true;
                }
                public void tick(PonderScene scene) {}
            });
        }

        @Override
        public void addInstruction(PonderInstruction instruction) {
            // Non-ticking instructions count as one tick, and a ticking one of 0 ticks is raised
            // to 1 in duration.
            int nativeTicks = instruction instanceof TickingInstruction ticking
                    ? ((TickingInstructionAccessor) ticking).ponderer$getTotalTicks()
                    : 1;
            int duration = Math.max(1, nativeTicks);
            effectEndTick = Math.max(effectEndTick, scheduledTicks + duration);
            if (instruction.isBlocking()) {
                scheduledTicks += duration;
            }
            // Captured now so the wrapper keeps its step even after later beginStep calls move
            // stepIndex.
            int instructionStep = stepIndex;
            PonderInstruction tracked = new PonderInstruction() {
                private boolean started;

                // While its step is paused the wrapper blocks and never completes, which holds the
                // scene at that step even for non-blocking instructions.
                public boolean isBlocking() {
                    return playback.pausesStep(instructionStep) || instruction.isBlocking();
                }

                public boolean isComplete() {
                    // started requires at least one unpaused tick, so an instruction that is
                    // complete before ticking still waits for its step to be released.
                    return !playback.pausesStep(instructionStep) && started && instruction.isComplete();
                }

                public void onScheduled(PonderScene scene) {
                    instruction.onScheduled(scene);
                    // A blocking zero-tick instruction adds one tick of scene time, matching the
                    // one-tick minimum already counted in scheduledTicks.
                    if (instruction.isBlocking() && nativeTicks == 0) {
                        scene.addToSceneTime(1);
                    }
                }

                // Clearing started makes a replay wait for a fresh unpaused tick before
                // completing.
                public void reset(PonderScene scene) {
                    started = false;
                    instruction.reset(scene);
                }

                public void tick(PonderScene scene) {
                    if (playback.pausesStep(instructionStep)) {
                        return;
                    }
                    started = true;
                    instruction.tick(scene);
                }
            };
            if (stepIndex >= 0) {
                playback.steps.get(stepIndex).add(tracked);
            }
            super.addInstruction(tracked);
        }
    }

    /**
     * Validation runs first, so a bad document throws before the null checks. Null is returned
     * when class_310.method_1551().field_1687 is null or segmentIndex is out of range. Otherwise,
     * inside PlaybackExecutionContext, it builds a level at the origin, places the segment's
     * structure, runs the storyboard through a TimelineSceneBuilder, and returns the begun scene
     * with per-step start ticks and playback control.
     */
    @Nullable
    public CompilationResult compile(DslScene dsl, int segmentIndex) {
        validate(dsl);
        List<DslScene.SceneSegment> segments = normalizeScenes(dsl);
        if (class_310.method_1551().field_1687 == null || segmentIndex < 0 || segmentIndex >= segments.size()) {
            return null;
        }
        return PlaybackExecutionContext.supply(() -> {
            class_2960 schematic = resolveSceneSchematics(dsl, segments).get(segmentIndex);
            PonderLevel level = new PonderLevel(class_2338.field_10980, class_310.method_1551().field_1687);
            structures.loadSchematic(schematic).method_15172(level, class_2338.field_10980, class_2338.field_10980, new class_3492(), level.field_9229, 2);
            level.createBackup();
            // Uses the document's first bound item as the scene component, falling back to stick.
            class_2960 component = SceneItemBindings.firstItem(dsl);
            if (component == null) {
                component = class_2960.method_60656("stick");
            }
            PonderScene compiled = new PonderScene(level, new PonderLocalization(), getModId(), component, List.of(), List.of());
            List<Integer> stepTicks = new ArrayList<>();
            TimelineSceneBuilder builder = new TimelineSceneBuilder(compiled);
            // Passing a TimelineSceneBuilder makes the storyboard call beginStep for each step,
            // and stepTicks is filled as the marker instructions are scheduled.
            createStoryBoard(dsl, segments.get(segmentIndex), segmentIndex, segments.size(), stepTicks).program(builder, compiled.getSceneBuildingUtil());
            // Must follow program so endTick covers every instruction the steps added.
            builder.finishTimeline();
            compiled.begin();
            return new CompilationResult(compiled, stepTicks, builder.playback);
        });
    }

    PonderStoryBoard createStoryBoard(DslScene scene, DslScene.SceneSegment sc, int index, int total) {
        return createStoryBoard(scene, sc, index, total, null);
    }

    /**
     * Validation and the bounds pre-scan run eagerly when the storyboard is created; everything
     * else runs when the returned callback is invoked. Any exception inside the callback is
     * rethrown as IllegalArgumentException prefixed with the scene id and 0-based segment index.
     */
    PonderStoryBoard createStoryBoard(DslScene scene, DslScene.SceneSegment sc, int index, int total, @Nullable List<Integer> stepTicks) {
        validate(scene);
        final DslScene.SceneSegment finalSc = sc;
        final int finalIndex = index;
        final int finalTotal = total;
        // Fragments get the 0-based index when the segment has no id, while sceneSuffix below uses
        // a 1-based number: segment 0 is "0" here and "1" in the path.
        String segmentId = finalSc.id == null ? Integer.toString(finalIndex) : finalSc.id;
        class_3341 scanBox = preScanSegmentBounds(finalSc);
        return (builder, util) -> {
            try {
                RuntimeScenes.adopt(builder.getScene());
                SceneTexts.useResolvedText(builder.getScene());
                // Pre-set scene bounds before any blocks are placed.
                if (scanBox != null) {
                    builder.getScene().getWorld().getBounds().method_35412(scanBox);
                }
                class_2960 baseId = class_2960.method_12829(scene.id);
                String basePath = baseId == null ? "scene" : baseId.method_12832();
                // Example: id "mymod:mill", three segments, second one without id or title gives
                // path "mill_2" and, if the scene title is "Mill", title "Mill #2". With no titles
                // at all the path is the title.
                String scenePath = finalTotal > 1 ? basePath + "_" + sceneSuffix(finalSc, finalIndex) : basePath;
                String title = finalSc.title != null ? finalSc.title.resolve() : null;
                if (title == null || title.isBlank()) {
                    String sceneTitle = scene.title != null ? scene.title.resolve() : null;
                    if (sceneTitle != null && !sceneTitle.isBlank()) {
                        title = finalTotal > 1 ? sceneTitle + " #" + (finalIndex + 1) : sceneTitle;
                    } else {
                        title = scenePath;
                    }
                }
                builder.title(scenePath, title);
                SceneStepExecutor.StepContext context = new SceneStepExecutor.StepContext();
                StepBuildContext boundaryContext = new StepBuildContext(builder, util, scene.id, null, context.sectionLinks, context.entityLinks, context.state,
                        context.actions);
                fragments.buildScene(segmentId, JavaFragments.Position.BEFORE, boundaryContext);
                // With no step list only the fragments run; no initial structure is shown and the
                // executor timeline is not finished.
                if (finalSc.steps == null) {
                    fragments.buildScene(segmentId, JavaFragments.Position.AFTER, boundaryContext);
                    return;
                }

                if (firstStepIsShowInterface(finalSc)) {
                    builder.removeShadow();
                }

                // Unless initialization is marked explicit or the first typed step already shows a
                // structure or interface, an empty show_structure step is applied, followed by 20
                // idle ticks.
                if (!Boolean.TRUE.equals(finalSc.explicitInitialization) && !firstStepIsShowStructure(finalSc)) {
                    DslScene.DslStep initial = new DslScene.DslStep();
                    initial.type = "show_structure";
                    executor.applyStep(builder, util, scene, initial, context);
                    builder.idle(20);
                }

                for (DslScene.DslStep step : finalSc.steps) {
                    // beginStep and the tick marker also run for null and next_scene steps, so
                    // playback groups and stepTicks stay aligned with the segment's step list.
                    if (builder instanceof TimelineSceneBuilder editorBuilder) {
                        editorBuilder.beginStep();
                    }
                    if (stepTicks != null) {
                        int stepIndex = stepTicks.size();
                        stepTicks.add(0);
                        // The marker records the scene's total time plus one when it is scheduled;
                        // the 0 added above is a placeholder until then.
                        builder.addInstruction(new PonderInstruction() {
                            @Override
                            public void onScheduled(PonderScene ps) {
                                stepTicks.set(stepIndex, ps.getTotalTime() + 1);
                            }
                            @Override
                            public boolean isComplete() { return true; }
                            @Override
                            public void tick(PonderScene ps) {}
                        });
                    }
                    // next_scene entries are skipped here and never reach the executor.
                    if (step == null || step.type == null || "next_scene".equalsIgnoreCase(step.type)) {
                        continue;
                    }
                    executor.applyStep(builder, util, scene, step, context);
                }
                fragments.buildScene(segmentId, JavaFragments.Position.AFTER, boundaryContext);
                executor.finishTimeline(builder, context);
            } catch (Exception e) {
                throw new IllegalArgumentException("Error building " + scene.id + "/" + finalIndex + ": " + e.getMessage(), e);
            }
        };
    }

    /**
     * Builds the box spanning every blockPos and blockPos2, plus for encapsulate_bounds steps a
     * box from the origin to the given size. Example: blockPos [2,1,3] and encapsulate_bounds
     * [5,4,5] give min 0,0,0 and max 5,4,5. Coordinate lists shorter than three are ignored, and
     * null means no coordinates were found.
     */
    private class_3341 preScanSegmentBounds(DslScene.SceneSegment sc) {
        if (sc == null || sc.steps == null) {
            return null;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        boolean any = false;
        for (DslScene.DslStep step : sc.steps) {
            if (step == null) {
                continue;
            }
            if (step.blockPos != null && step.blockPos.size() >= 3) {
                int x = step.blockPos.get(0);
                int y = step.blockPos.get(1);
                int z = step.blockPos.get(2);
                if (x < minX) { minX = x; }
                if (x > maxX) { maxX = x; }
                if (y < minY) { minY = y; }
                if (y > maxY) { maxY = y; }
                if (z < minZ) { minZ = z; }
                if (z > maxZ) { maxZ = z; }
                any = true;
            }
            if (step.blockPos2 != null && step.blockPos2.size() >= 3) {
                int x = step.blockPos2.get(0);
                int y = step.blockPos2.get(1);
                int z = step.blockPos2.get(2);
                if (x < minX) { minX = x; }
                if (x > maxX) { maxX = x; }
                if (y < minY) { minY = y; }
                if (y > maxY) { maxY = y; }
                if (z < minZ) { minZ = z; }
                if (z > maxZ) { maxZ = z; }
                any = true;
            }
            if ("encapsulate_bounds".equalsIgnoreCase(step.type) && step.bounds != null && step.bounds.size() >= 3) {
                int bx = step.bounds.get(0);
                int by = step.bounds.get(1);
                int bz = step.bounds.get(2);
                if (0 < minX) { minX = 0; }
                if (bx > maxX) { maxX = bx; }
                if (0 < minY) { minY = 0; }
                if (by > maxY) { maxY = by; }
                if (0 < minZ) { minZ = 0; }
                if (bz > maxZ) { maxZ = bz; }
                any = true;
            }
        }
        if (!any) {
            return null;
        }
        return new class_3341(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private String extractScenePath(String id) {
        if (id == null || id.isBlank()) {
            return "scene";
        }
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? id : parsed.method_12832();
    }

     /**
      * An empty or missing segment list yields a new single segment with no steps, which is not
      * stored back on the document. Otherwise the document is normalized and its own list is
      * returned.
      */
     List<DslScene.SceneSegment> normalizeScenes(DslScene scene) {
        if (scene.scenes == null || scene.scenes.isEmpty()) {
            List<DslScene.SceneSegment> scenes = new ArrayList<>();
            DslScene.SceneSegment fallback = new DslScene.SceneSegment();
            fallback.steps = List.of();
            scenes.add(fallback);
            return scenes;
        }
        for (DslScene.SceneSegment seg : scene.scenes) {
            SceneNormalizer.normalize(scene, defaultEditable.getAsBoolean());
        }
        return scene.scenes;
    }

    /**
     * A non-blank id wins; otherwise the 1-based segment number is used.
     */
    String sceneSuffix(DslScene.SceneSegment sc, int index) {
        if (sc.id != null && !sc.id.isBlank()) {
            return sc.id;
        }
        return String.valueOf(index + 1);
    }

    /**
     * Only the first step with a type decides, and either show_structure or show_interface counts
     * as showing the structure.
     */
    private boolean firstStepIsShowStructure(DslScene.SceneSegment sc) {
        if (sc.steps == null) {
            return false;
        }
        for (DslScene.DslStep step : sc.steps) {
            if (step != null && step.type != null) {
                return "show_structure".equalsIgnoreCase(step.type)
                        || "show_interface".equalsIgnoreCase(step.type);
            }
        }
        return false;
    }

    /**
     * Like the check above, decided by the first typed step alone.
     */
    private boolean firstStepIsShowInterface(DslScene.SceneSegment sc) {
        if (sc.steps == null) {
            return false;
        }
        for (DslScene.DslStep step : sc.steps) {
            if (step != null && step.type != null) {
                return "show_interface".equalsIgnoreCase(step.type);
            }
        }
        return false;
    }

}
