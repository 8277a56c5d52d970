/*
 * Turns each step of a parsed DSL scene into instructions on a Ponder SceneBuilder. applyStep
 * first offers a step to PortableSteps, then dispatches by lowercased type to a local handler, and
 * hands any other type to the StepRegistry. A StepContext carries state across the steps of one
 * timeline: named section and entity links, whether overlay points are read as interface
 * coordinates, the interface target, and non-blocking panels. Interface panels recurse into
 * applyStep with a nested context, and finishTimeline is called once the steps are applied so
 * background panels can include the scene's lifetime. A missing extra structure throws, while most
 * other bad input is logged and the step is skipped.
 */
package com.cytadex.ponderer.runtime.core;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.runtime.api.PonderActions;
import com.cytadex.ponderer.runtime.api.PonderSceneViewOffsetAccess;
import com.cytadex.ponderer.runtime.api.SceneTexts;
import com.cytadex.ponderer.runtime.api.StepBuildContext;
import com.cytadex.ponderer.runtime.api.StepRegistry;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.instruction.AwaitInterfaceInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.HideInterfaceInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.InterfaceActionInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.InterfacePanelSequenceInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.InterfacePanelTransitionInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.InterfaceTargetInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.SetInterfaceContextInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.SetInterfaceDataInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.SetInterfaceSlotsInstruction;
import com.cytadex.ponderer.runtime.interfaces.instruction.ShowInterfaceInstruction;
import com.cytadex.ponderer.runtime.mixin.PonderSceneAccessor;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.runtime.viewer.UiAnchorPoint;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.InterfacePanelSpec;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;
import com.cytadex.ponderer.scene.interfaces.LegacyInterfaceMigrator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2522;
import net.minecraft.class_2960;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.slf4j.Logger;

/**
 * The three collaborators are set once and only read by the handlers: structures opens extra
 * structure files, ingredients renders controls that are not plain items, and steps builds step
 * types not handled here.
 */
final class SceneStepExecutor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final StructureSource structures;
    private final IngredientResolver ingredients;
    private final StepRegistry steps;

    SceneStepExecutor(StructureSource structures, IngredientResolver ingredients, StepRegistry steps) {
        this.structures = structures;
        this.ingredients = ingredients;
        this.steps = steps;
    }

    /**
     * Mutable per-timeline state; applyInterfacePanel creates a fresh one for each panel so a
     * panel's mode and interface target do not leak into the outer timeline.
     */
    static class StepContext {
        final Map<String, Object> state = new HashMap<>();
        final PonderActions.Context actions = new PonderActions.Context();
        /**
         * Both link maps are obtained from actions once at construction and are passed to
         * StepBuildContext for registry-built steps.
         */
        final Map<String, ElementLink<WorldSectionElement>> sectionLinks = actions.sections();
        final Map<String, List<ElementLink<EntityElement>>> entityLinks = actions.entities();
        /**
         * When true, resolveOverlayPoint reads point as [u, v] on the interface target instead of
         * world coordinates; show_interface and panels set it, show_structure and hide_interface
         * clear it.
         */
        boolean uiAnchorMode;
        final InterfaceHost.Target interfaceTarget = new InterfaceHost.Target();
        /**
         * Sequences from panels with panelBlocking false, kept so finishTimeline can hand each of
         * them the scene.
         */
        final List<InterfacePanelSequenceInstruction> backgroundPanels = new ArrayList<>();
    }

    /**
     * Adds nothing when there are no background panels; otherwise one instruction that, once
     * scheduled, lets every recorded panel include the scene's lifetime.
     */
    void finishTimeline(SceneBuilder scene, StepContext context) {
        if (context.backgroundPanels.isEmpty()) return;
        scene.addInstruction(new PonderInstruction() {
            @Override
            public void onScheduled(PonderScene ps) {
                // The list is read when the instruction is scheduled, not when it is added to the
                // builder.
                context.backgroundPanels.forEach(panel -> panel.includeLifetime(ps));
            }
            // Completes at once, so this instruction takes no ticks of the timeline.
            @Override public boolean isComplete() { return true; }
            @Override public void tick(PonderScene ps) { }
        });
    }

    void applyStep(SceneBuilder scene, SceneBuildingUtil util, DslScene dsl, DslScene.DslStep step, StepContext context) {
        // Rebinding first means every instruction added below, including those from PortableSteps
        // and the registry, is tied to this context's interface target.
        scene = InterfaceTargetInstruction.bind(scene, context.interfaceTarget);
        // The keyframe is placed before the step's own instructions, so seeking to it replays the
        // step from its start.
        if (Boolean.TRUE.equals(step.attachKeyFrame)) scene.addKeyframe();
        // A true result means PortableSteps already built the step; only show_structure then needs
        // extra work here.
        if (PortableSteps.apply(scene, step, context.actions)) {
            if ("show_structure".equalsIgnoreCase(step.type)) {
                // The interface is hidden only when leaving UI mode, so a plain show_structure
                // adds no hide instruction.
                if (context.uiAnchorMode) scene.addInstruction((Consumer<PonderScene>) InterfaceHost::hide);
                context.uiAnchorMode = false;
                // Records the scene's current scale as the default that
                // ponderer$resetSceneViewState later restores; it does nothing unless the scene
                // implements both access interfaces.
                scene.addInstruction((Consumer<PonderScene>) ps -> { if (ps instanceof PonderSceneAccessor accessor && ps instanceof PonderSceneViewOffsetAccess viewOffset) viewOffset.ponderer$setDefaultScale(accessor.ponderer$getScaleFactor()); });
            }
            return;
        }
        // Locale.ROOT keeps matching stable, so "IDLE" and "Idle" both reach the idle case on any
        // system locale.
        switch (step.type.toLowerCase(Locale.ROOT)) {
            case "show_extra_structure" -> applyShowExtraStructure(scene, dsl, step, context);
            case "idle" -> scene.idle(step.durationOrDefault(20));
            case "text" -> applyText(scene, step, context);
            case "shared_text" -> applySharedText(scene, step, context);
            case "zoom_scene" -> applyZoomScene(scene, step);
            case "show_controls" -> applyShowControls(scene, step, context);
            case "show_interface" -> applyShowInterface(scene, step, context);
            case "interface_panel" -> applyInterfacePanel(scene, util, dsl, step, context);
            case "change_interface_slot" -> applyChangeInterfaceSlot(scene, step);
            case "click_interface" -> applyClickInterface(scene, step);
            case "set_interface_slots" -> scene.addInstruction(new SetInterfaceSlotsInstruction(InterfaceStepSpecs.slots(step)));
            case "set_interface_data" -> scene.addInstruction(new SetInterfaceDataInstruction(InterfaceStepSpecs.data(step), step.durationOrDefault(1)));
            case "set_interface_context" -> scene.addInstruction(new SetInterfaceContextInstruction(InterfaceStepSpecs.context(step)));
            case "interface_action" -> applyInterfaceAction(scene, step);
            case "hide_interface" -> { scene.addInstruction(new HideInterfaceInstruction(step.durationOrDefault(1))); context.uiAnchorMode = false; }
            case "await_interface" -> applyAwaitInterface(scene, step);
            // next_scene adds no instruction to this timeline.
            case "next_scene" -> { }
            // Unknown types get the full step context, so registry steps can read and write the
            // same links and state as the built-in ones.
            default -> steps.build(step.type, step.parameters, new StepBuildContext(scene, util, dsl.id, step.id, context.sectionLinks, context.entityLinks, context.state, context.actions));
        }
    }

    private void applyText(SceneBuilder scene, DslScene.DslStep step, StepContext context) {
        // A null text becomes an empty string rather than skipping the step, and the default
        // lifetime is 60 ticks.
        String text = step.text == null ? "" : step.text.resolve();
        int duration = step.durationOrDefault(60);
        // Without an explicit point, null is passed and the overlay position is left to
        // PonderActions.showText.
        SceneTexts.withResolvedText(scene.getScene(), () -> PonderActions.showText(scene, text, hasExplicitPoint(step) ? resolveOverlayPoint(step, context) : null, duration, step.color, Boolean.TRUE.equals(step.placeNearTarget)));
    }

    private void applySharedText(SceneBuilder scene, DslScene.DslStep step, StepContext context) {
        // Inline text takes priority, making shared_text behave exactly like text when both are
        // given.
        if (step.text != null) { applyText(scene, step, context); return; }
        String key = step.key;
        if (key == null || key.isBlank()) { LOGGER.warn("shared_text missing key"); return; }
        // A key with a colon is parsed as a full id; otherwise the scene's namespace is prefixed,
        // so key "intro" in namespace "demo" becomes demo:intro.
        class_2960 loc = key.contains(":") ? class_2960.method_12829(key) : class_2960.method_60655(scene.getScene().getNamespace(), key);
        if (loc == null) { LOGGER.warn("shared_text invalid key: {}", key); return; }
        int duration = step.durationOrDefault(60);
        // The marker is added before the text overlay, so it precedes the text in the timeline.
        scene.addInstruction(new TextMarkerInstruction(key, true));
        TextElementBuilder builder = scene.overlay().showText(duration).sharedText(loc);
        if (hasExplicitPoint(step)) builder.pointAt(resolveOverlayPoint(step, context));
        // An empty or unknown color gives null and leaves the text's default color.
        PonderPalette palette = parsePalette(step.color);
        if (palette != null) builder.colored(palette);
        if (Boolean.TRUE.equals(step.placeNearTarget)) builder.placeNearTarget();
    }

    /**
     * An empty list counts as no point, the same as null.
     */
    private static boolean hasExplicitPoint(DslScene.DslStep step) { return step.point != null && !step.point.isEmpty(); }

    private void applyZoomScene(SceneBuilder scene, DslScene.DslStep step) {
        float multiplier = step.scale == null ? Float.NaN : step.scale.floatValue();
        // Rejects zero and negative scales such as 0 or -1.5, logging them and adding no
        // instruction.
        if (multiplier <= 0f) { LOGGER.warn("zoom_scene scale must be > 0, got {}", multiplier); return; }
        // Fewer than three coordinates falls back to field_1353 and tells the instruction that the
        // default center is in use.
        boolean useDefaultCenter = step.point == null || step.point.size() < 3;
        class_243 center = useDefaultCenter ? class_243.field_1353 : toPoint(step.point);
        int duration = step.durationOrDefault(20);
        scene.addInstruction(new AdjustViewInstruction(center, useDefaultCenter, multiplier, duration));
    }

    private void applyShowControls(SceneBuilder scene, DslScene.DslStep step, StepContext context) {
        // In UI mode the controls are anchored to the interface; otherwise to world coordinates,
        // or (2.5, 1.5, 2.5) when point is missing.
        class_243 point = resolveOverlayPoint(step, context);
        Pointing pointing = parsePointing(step.direction);
        int duration = step.durationOrDefault(60);
        InputElementBuilder builder = scene.overlay().showControls(point, pointing, duration);
        // A null or unrecognised action shows the controls with no mouse button.
        switch (step.action == null ? "" : step.action.toLowerCase(Locale.ROOT)) {
            case "left" -> builder.leftClick();
            case "right" -> builder.rightClick();
            case "scroll" -> builder.scroll();
            default -> { }
        }
        // The item's own nbt field is passed so it can override inline nbt written in the item
        // string.
        if (step.item != null && !step.item.isBlank()) resolveIngredient(builder, step.item, step.nbt);
        if (Boolean.TRUE.equals(step.whileSneaking)) builder.whileSneaking();
        if (Boolean.TRUE.equals(step.whileCTRL)) builder.whileCTRL();
    }

    private void applyInterfacePanel(SceneBuilder scene, SceneBuildingUtil util, DslScene dsl, DslScene.DslStep panel, StepContext context) {
        // Validation runs before any instruction is added, so an invalid panel adds nothing.
        InterfacePanelSpec.validate(panel);
        StepContext nested = new StepContext();
        nested.uiAnchorMode = true;
        // The anchor is resolved with the outer context, so a panel inside an open interface
        // anchors in UI space and one in the world anchors at world coordinates.
        class_243 anchor = resolveOverlayPoint(panel, context);
        // Only an explicit false makes a panel run in the background; null means blocking.
        if (Boolean.FALSE.equals(panel.panelBlocking)) {
            List<PonderInstruction> instructions = new ArrayList<>();
            // This builder collects instructions into a list instead of the scene, so all child
            // steps become one sequence instruction running alongside the main timeline.
            SceneBuilder children = new PonderSceneBuilder(scene.getScene()) {
                @Override
                public void addInstruction(PonderInstruction instruction) { instructions.add(instruction); }
            };
            buildInterfacePanel(children, util, dsl, panel, nested, anchor);
            InterfacePanelSequenceInstruction sequence = new InterfacePanelSequenceInstruction(instructions, nested.interfaceTarget);
            // Recorded so finishTimeline can give the sequence the scene's lifetime.
            context.backgroundPanels.add(sequence);
            scene.addInstruction(sequence);
        } else {
            buildInterfacePanel(scene, util, dsl, panel, nested, anchor);
        }
    }

    private void buildInterfacePanel(SceneBuilder destination, SceneBuildingUtil util, DslScene dsl,
                                     DslScene.DslStep panel, StepContext nested, class_243 anchor) {
        SceneBuilder scene = InterfaceTargetInstruction.bind(destination, nested.interfaceTarget);
        // The first child describes the interface and the rest are the panel's steps; getFirst
        // throws when the step list is empty.
        InterfaceDescriptor descriptor = LegacyInterfaceMigrator.fromStep(panel.steps.getFirst());
        // Animation is on unless explicitly disabled, and the same flag controls both the opening
        // and closing transitions.
        boolean animation = !Boolean.FALSE.equals(panel.panelAnimation);
        scene.addInstruction((Consumer<PonderScene>) ps -> {
            // While playback is suppressed the panel is not opened, though the rest of the panel's
            // instructions are still added to the timeline.
            if (InterfaceHost.isPlaybackSuppressed(ps)) return;
            InterfaceHost.openPanel(ps, descriptor,
                    anchor,
                    parsePointing(panel.direction),
                    panel.panelTransform == null ? InterfacePanelSpec.DEFAULT_TRANSFORM : panel.panelTransform,
                    panel.panelCrop,
                    !Boolean.FALSE.equals(panel.panelBackground),
                    !Boolean.FALSE.equals(panel.panelBlocking),
                    animation);
        });
        if (animation) scene.addInstruction(new InterfacePanelTransitionInstruction(true));
        // tail counts ticks that the last overlays still need after the child steps: text 60 sets
        // it to 70, then idle 20 leaves 50, then idle 80 clamps it to 0.
        int tail = 0;
        for (int i = 1; i < panel.steps.size(); i++) {
            DslScene.DslStep child = panel.steps.get(i);
            // Child steps run with the nested context, so their points are in UI space and their
            // instructions target the panel's interface.
            applyStep(scene, util, dsl, child, nested);
            switch (child.type.toLowerCase(Locale.ROOT)) {
                case "idle" -> tail = Math.max(0, tail - child.durationOrDefault(20));
                // Each click or await is counted as one tick of waiting.
                case "click_interface", "await_interface" -> tail = Math.max(0, tail - 1);
                case "interface_action" -> {
                    InterfaceStepSpecs.Action action = InterfaceStepSpecs.action(child);
                    // An action uses up at least one tick even when its duration is zero.
                    if (action != null) tail = Math.max(0, tail - Math.max(1, action.duration()));
                }
                // Overlays add ten ticks beyond their lifetime, so a panel never closes while its
                // text or controls are still on screen.
                case "text", "shared_text", "show_controls" -> tail = Math.max(tail, child.durationOrDefault(60) + 10);
                case "set_interface_data" -> tail = Math.max(tail, Math.max(1, child.durationOrDefault(1)));
                default -> { }
            }
        }
        // The panel is held open for at least one tick, even when the idles already covered every
        // overlay.
        scene.idle(Math.max(1, tail));
        if (animation) scene.addInstruction(new InterfacePanelTransitionInstruction(false));
        // The hide follows the closing transition, so the panel animates out before it is removed.
        scene.addInstruction((Consumer<PonderScene>) InterfaceHost::hide);
    }

    private void applyShowInterface(SceneBuilder scene, DslScene.DslStep step, StepContext context) {
        // Source checks run only without an explicit interfaceSpec; with one, the step is added
        // unchecked.
        if (step.interfaceSpec == null) {
            String source = step.interfaceSource == null ? "block" : step.interfaceSource.toLowerCase(Locale.ROOT);
            switch (source) {
                case "held_item" -> {
                    if (step.item == null || step.item.isBlank()) { LOGGER.warn("show_interface missing item id for held_item source"); return; }
                }
                case "ui_id" -> {
                    if (step.uiId == null || step.uiId.isBlank()) { LOGGER.warn("show_interface missing uiId for ui_id source"); return; }
                }
                default -> {
                    // An unknown source is logged and then checked the same way as a block source.
                    if (!"block".equals(source)) LOGGER.warn("show_interface unknown interfaceSource '{}', treating as block", step.interfaceSource);
                    if (step.block == null || step.block.isBlank()) { LOGGER.warn("show_interface missing block id"); return; }
                }
            }
        }
        // The order matters: the view is reset first, then the marker, then the interface, and UI
        // mode is switched on for later steps.
        scene.addInstruction((Consumer<PonderScene>) this::ponderer$resetSceneViewState);
        scene.addInstruction(new OverlayMarkerInstruction(step));
        scene.addInstruction(new ShowInterfaceInstruction(step));
        context.uiAnchorMode = true;
    }

    private void applyClickInterface(SceneBuilder scene, DslScene.DslStep step) {
        InterfaceStepSpecs.Action action = InterfaceStepSpecs.fromLegacyClick(step);
        // Null from the legacy converter means the step lacked a [u, v] position or a left or
        // right action, so it is skipped.
        if (action == null) { LOGGER.warn("click_interface needs pos [u, v] and action left|right"); return; }
        scene.addInstruction(new InterfaceActionInstruction(action));
    }

    private void applyChangeInterfaceSlot(SceneBuilder scene, DslScene.DslStep step) {
        if (step.interfaceSlots == null || step.interfaceSlots.isEmpty()) { LOGGER.warn("change_interface_slot missing interfaceSlots"); return; }
        // A null or empty slot list is skipped before conversion.
        scene.addInstruction(new SetInterfaceSlotsInstruction(InterfaceStepSpecs.fromLegacyChangeSlot(step.interfaceSlots)));
    }

    private void applyInterfaceAction(SceneBuilder scene, DslScene.DslStep step) {
        InterfaceStepSpecs.Action action = InterfaceStepSpecs.action(step);
        if (action == null) { LOGGER.warn("interface_action unknown action '{}'", step.action); return; }
        scene.addInstruction(new InterfaceActionInstruction(action));
    }

    private void applyAwaitInterface(SceneBuilder scene, DslScene.DslStep step) {
        InterfaceStepSpecs.Goal goal = InterfaceStepSpecs.goal(step);
        if (goal == null) { LOGGER.warn("await_interface needs goal.slot"); return; }
        String hint = step.hint == null ? null : step.hint.resolve();
        // A blank or missing hint becomes null, and a missing timeout defaults to 600 ticks.
        scene.addInstruction(new AwaitInterfaceInstruction(goal, hint == null || hint.isBlank() ? null : hint, step.timeout == null ? 600 : step.timeout.intValue()));
    }

    /**
     * Clears the view offset and, when show_structure recorded a default scale, restores it; the
     * default is then set to NaN so a later reset does not apply the same scale again.
     */
    private void ponderer$resetSceneViewState(PonderScene ps) {
        if (ps instanceof PonderSceneViewOffsetAccess viewOffset) {
            viewOffset.ponderer$resetViewOffset();
            float defaultScale = viewOffset.ponderer$getDefaultScale();
            if (ps instanceof PonderSceneAccessor accessor && !Float.isNaN(defaultScale)) accessor.ponderer$setScaleFactor(defaultScale);
            viewOffset.ponderer$setDefaultScale(Float.NaN);
        }
    }

    /**
     * Resolution order is: item stack, then registered fluid, then the general ingredient
     * resolver; the first that yields something is shown.
     */
    private void resolveIngredient(InputElementBuilder builder, String id, @Nullable String nbt) {
        class_1799 stack = parseItemStackSpec(id, nbt);
        if (stack != null) { builder.withItem(stack); return; }
        class_2960 loc = class_2960.method_12829(id);
        if (loc == null) return;
        class_3611 fluid = class_7923.field_41173.method_17966(loc).orElse(null);
        // A fluid other than field_15906 is shown at amount 1000; if it cannot be rendered the
        // method stops and does not try the general resolver.
        if (fluid != null && fluid != class_3612.field_15906) {
            if (ingredients.isAvailable()) { ScreenElement element = ingredients.fluid(fluid, 1000); if (element != null) { builder.showing(element); return; } }
            LOGGER.warn("show_controls: fluid '{}' found but JEI is not available for rendering", id);
            return;
        }
        if (ingredients.isAvailable()) { ScreenElement element = ingredients.resolve(id); if (element != null) { builder.showing(element); return; } }
        LOGGER.warn("show_controls: unable to resolve ingredient '{}'", id);
    }

    @Nullable
    private class_1799 parseItemStackSpec(String raw, @Nullable String nbtOverride) {
        if (raw == null || raw.isBlank()) return null;
        String trimmed = raw.trim();
        String itemIdPart = trimmed;
        String nbtPart = null;
        int brace = trimmed.indexOf('{');
        if (brace >= 0) { itemIdPart = trimmed.substring(0, brace).trim(); nbtPart = trimmed.substring(brace).trim(); }
        class_2960 itemLoc = class_2960.method_12829(itemIdPart);
        if (itemLoc == null) return null;
        class_1792 item = class_7923.field_41178.method_17966(itemLoc).orElse(null);
        if (item == null) return null;
        class_1799 stack = new class_1799(item);
        // A non-blank nbt argument replaces any inline data; "{}" and blank data are ignored.
        String finalNbtPart = nbtOverride == null || nbtOverride.isBlank() ? nbtPart : nbtOverride.trim();
        if (finalNbtPart != null && !finalNbtPart.isBlank() && !"{}".equals(finalNbtPart)) {
            // Parse errors are logged and the stack is still returned without data; an empty
            // parsed tag sets no data component.
            try { class_2487 tag = class_2522.method_10718(finalNbtPart); if (!tag.method_33133()) stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag)); }
            catch (Exception e) { LOGGER.warn("show_controls invalid item nbt: {}", finalNbtPart); }
        }
        return stack;
    }

    private void applyShowExtraStructure(SceneBuilder scene, DslScene dsl, DslScene.DslStep step, StepContext context) {
        // Unlike most steps, a missing or unloadable structure throws, so the whole scene fails to
        // build instead of silently skipping it.
        if (step.structure == null || step.structure.isBlank()) throw new IllegalArgumentException("Missing extra structure in " + dsl.id + "/" + step.id);
        // try-with-resources closes the stream after PonderActions has read it, and any
        // IOException is rethrown with the scene and step ids.
        try (InputStream input = openExtraStructure(dsl, step.structure)) {
            if (input == null) throw new IllegalArgumentException("Missing structure " + step.structure + " in " + dsl.id + "/" + step.id);
            // Rotation is rounded to whole degrees, so 89.6 becomes 90, and a missing rotation
            // means 0.
            PonderActions.showExtraStructure(scene, context.actions, input, PortableSteps.pos(step.blockPos), step.rotation == null ? 0 : Math.round(step.rotation.floatValue()), Boolean.TRUE.equals(step.replaceAir), step.immediateDisplay, step.spawnParticles, step.entranceAnimation, step.entranceDuration, step.entranceInterval, step.smartDisplay, step.linkId, step.direction);
        } catch (IOException error) {
            throw new IllegalArgumentException("Cannot load structure " + step.structure + " in " + dsl.id + "/" + step.id, error);
        }
    }

    @Nullable
    private InputStream openExtraStructure(DslScene dsl, String reference) throws IOException {
        // With a colon, "ponderer:tanks/a" maps to "tanks/a" and "other:tanks/a" to
        // "other/tanks/a"; without one, the trimmed text is used as the path. An id that cannot be
        // parsed returns null, which the caller reports as missing.
        String trimmed = reference.trim();
        String relativePath;
        if (trimmed.contains(":")) {
            class_2960 rl = class_2960.method_12829(trimmed);
            if (rl == null) return null;
            // The mod's own namespace maps to the pack root; other namespaces get their own folder
            relativePath = "ponderer".equals(rl.method_12836()) ? rl.method_12832() : rl.method_12836() + "/" + rl.method_12832();
        } else {
            relativePath = trimmed;
        }
        return structures.open(relativePath, dsl.pack);
    }

    private class_243 resolveOverlayPoint(DslScene.DslStep step, StepContext context) {
        // Outside UI mode points are world coordinates; inside it only the first two values are
        // used, missing ones default to 0, so [0.5] gives u 0.5, v 0.
        if (!context.uiAnchorMode) return toPoint(step.point);
        double u = 0;
        double v = 0;
        if (step.point != null && !step.point.isEmpty()) {
            u = step.point.get(0);
            if (step.point.size() >= 2) v = step.point.get(1);
        }
        return new UiAnchorPoint(u, v, context.interfaceTarget);
    }

    private class_243 toPoint(List<Double> point) {
        // Fewer than three values, or none, falls back to (2.5, 1.5, 2.5).
        if (point == null || point.size() < 3) return new class_243(2.5D, 1.5D, 2.5D);
        return new class_243(point.get(0), point.get(1), point.get(2));
    }

    private Pointing parsePointing(String raw) {
        // Missing, blank and unrecognised directions all give DOWN.
        if (raw == null || raw.isBlank()) return Pointing.DOWN;
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "up" -> Pointing.UP;
            case "left" -> Pointing.LEFT;
            case "right" -> Pointing.RIGHT;
            default -> Pointing.DOWN;
        };
    }

    private PonderPalette parsePalette(String raw) {
        // Returns null for blank or unknown names so callers keep their default color.
        if (raw == null || raw.isBlank()) return null;
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "white" -> PonderPalette.WHITE; case "black" -> PonderPalette.BLACK; case "red" -> PonderPalette.RED; case "green" -> PonderPalette.GREEN;
            case "blue" -> PonderPalette.BLUE; case "input" -> PonderPalette.INPUT; case "output" -> PonderPalette.OUTPUT; case "slow" -> PonderPalette.SLOW;
            case "medium" -> PonderPalette.MEDIUM; case "fast" -> PonderPalette.FAST; default -> null;
        };
    }
}
