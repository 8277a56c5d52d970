/*
 * Turns scene steps (blocks, sections, entities, items, text, sounds, particles and camera moves)
 * into instructions appended to a SceneBuilder. The public methods run while the scene is built
 * and only enqueue work. The lambdas and instruction subclasses they create run later, in order,
 * as the scene plays. A Context carries per-scene state across calls: named section links, named
 * entity links, and a SceneSectionOwnership that records which section element shows each block,
 * so later reveals, hides and merges can move blocks between sections. Section reveals follow a
 * fixed order: prepare schedules the pending-position scan, block writes are queued next, and show
 * then displays the pending non-air blocks.
 */
package com.cytadex.ponderer.runtime.api;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.levelWrappers.WrappedClientLevel;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.createmod.ponder.foundation.instruction.RotateSceneInstruction;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2183;
import net.minecraft.class_2223;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2522;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.slf4j.Logger;

/**
 * Holds static helpers only, and the private constructor blocks instances. Methods that take a
 * Context expect the same instance for every step of one scene, because links and section
 * ownership are looked up from it.
 */
public final class PonderActions {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Per-scene state shared between steps. Both maps are filled while the scene is built.
     * sections() and entities() return the live maps themselves, so callers see later
     * registrations and can alter them.
     */
    public static final class Context {
        /**
         * Section links keyed by trimmed link id, including ids generated by autoLinkId. An entry
         * is written by the first show under a new id and is reused later as a merge target or by
         * rotate and move.
         */
        final Map<String, ElementLink<WorldSectionElement>> sectionLinks = new HashMap<>();
        /**
         * Entity links keyed by trimmed link id. One id can name several entities;
         * registerEntityLink appends them in creation order.
         */
        final Map<String, List<ElementLink<EntityElement>>> entityLinks = new HashMap<>();
        /**
         * One ownership tracker spans every section operation of the scene, so hides, reveals and
         * plain placements see each other's effects.
         */
        final SceneSectionOwnership sections = new SceneSectionOwnership();

        public Map<String, ElementLink<WorldSectionElement>> sections() {
            return sectionLinks;
        }

        public Map<String, List<ElementLink<EntityElement>>> entities() {
            return entityLinks;
        }
    }

    /**
     * Tracks which world section element currently shows each block position of the scene.
     */
    private static final class SceneSectionOwnership {
        /**
         * Keyed by the long that method_10063 gives for each position. It is written and read only
         * inside scheduled instructions, so it reflects playback state rather than build-time
         * state.
         */
        private final Map<Long, WorldSectionElement> owners = new HashMap<>();
        /**
         * Set while building, not during playback. The reset instruction below is therefore queued
         * once per tracker, ahead of every other instruction this class adds.
         */
        private boolean initialized;

        /** Positions chosen for reveal when the prepare instruction runs. */
        static final class Reveal {
            /**
             * Filled by the prepare instruction at playback and read by later show instructions.
             * The same Reveal must be passed to every show belonging to one prepare, and prepare
             * must be scheduled first.
             */
            private final Set<Long> pending = new HashSet<>();
        }

        private void initialize(SceneBuilder scene) {
            if (!initialized) {
                initialized = true;
                // Clears the map when this instruction runs, so ownership recorded during an
                // earlier run of the same instruction list does not carry into the next run.
                scene.addInstruction((Consumer<PonderScene>) ps -> owners.clear());
            }
        }

        /** Collects the positions to reveal and releases them from the sections currently showing them. */
        Reveal prepare(SceneBuilder scene, Selection requested, boolean smartDisplay) {
            initialize(scene);
            Selection selection = requested.copy();
            Reveal reveal = new Reveal();
            scene.addInstruction((Consumer<PonderScene>) ps -> {
                // Cleared first, so a replayed scene starts with an empty pending set instead of
                // positions left over from the previous run.
                reveal.pending.clear();
                selection.forEach(pos -> {
                    // Each scanned position goes through method_34389 on the bounds, the same call
                    // that preScanBounds uses to expand them.
                    ps.getWorld().getBounds().method_34389(pos);
                    WorldSectionElement owner = owners.get(pos.method_10063());
                    // A position becomes pending unless smart display is on, it has an owner, that
                    // owner is visible and the block is not air. Example: with smartDisplay true,
                    // stone held by a visible section is skipped, while an air cell or a cell
                    // owned by a hidden section is queued for reveal.
                    if (!smartDisplay || owner == null || !owner.isVisible()
                            || ps.getWorld().method_8320(pos).method_26215())
                        reveal.pending.add(pos.method_10063());
                });
                // Only pending positions are erased from their current sections and lose their
                // owner. Skipped positions keep showing where they are.
                release(ps, filter(ps, selection, pos -> reveal.pending.contains(pos.method_10063())));
            });
            return reveal;
        }

        /** Releases the range from all sections and, if visible, adds it to the base section. */
        void place(SceneBuilder scene, Selection requested, boolean visible) {
            initialize(scene);
            Selection selection = requested.copy();
            scene.addInstruction((Consumer<PonderScene>) ps -> {
                selection.forEach(pos -> ps.getWorld().getBounds().method_34389(pos));
                // Releasing first ensures no other section still draws these cells when they join
                // the base section.
                release(ps, selection);
                // When visible is false, the range is only released and stays drawn by no section
                // until a later show.
                if (visible) {
                    WorldSectionElement base = ps.getBaseWorldSection();
                    if (base.isEmpty())
                        base.set(selection);
                    else
                        base.add(selection);
                    // Visibility and full fade are forced, so the range appears at once even if
                    // the base section was hidden or faded before.
                    base.setVisible(true);
                    base.setFade(1f);
                    // The base section becomes the recorded owner. Prepare's smart-display check
                    // then treats these cells as already shown for as long as base stays visible.
                    selection.forEach(pos -> owners.put(pos.method_10063(), base));
                }
            });
        }

        /** Shows the pending non-air blocks of the selection as a section, optionally merging it onto another. */
        ElementLink<WorldSectionElement> show(SceneBuilder scene, Selection requested, int duration,
                class_2350 direction, Supplier<WorldSectionElement> mergeOnto, Reveal reveal) {
            initialize(scene);
            Selection selection = requested.copy();
            // Negative durations are clamped to zero. mergeOnto is handed to the parent
            // instruction, and the overrides below rely on its element field and remainingTicks.
            DisplayWorldSectionInstruction instruction = new DisplayWorldSectionInstruction(Math.max(0, duration), direction,
                    selection, mergeOnto) {
                // The positions this instance actually revealed. They are computed on the first
                // tick and reused when ownership passes to the merge target.
                private Selection shown;

                @Override
                protected void firstTick(PonderScene ps) {
                    // Filtering happens at the first tick, not at build time. The air check
                    // therefore sees blocks placed by instructions queued between prepare and this
                    // show.
                    shown = filter(ps, selection, pos -> reveal.pending.contains(pos.method_10063())
                            && !ps.getWorld().method_8320(pos).method_26215());
                    // Released before super.firstTick, so no other section keeps drawing these
                    // cells once the new element appears.
                    release(ps, shown);
                    super.firstTick(ps);
                    // element.set(shown) runs after super.firstTick, so the element holds only the
                    // revealed positions rather than the whole requested selection.
                    element.set(shown);
                    shown.forEach(pos -> owners.put(pos.method_10063(), element));
                }

                @Override
                public void tick(PonderScene ps) {
                    super.tick(ps);
                    // On the last tick of a merge, ownership moves to the merge target. This
                    // applies only to cells this element still owns; cells taken over meanwhile by
                    // another section keep their owner.
                    if (remainingTicks == 0 && mergeOnto != null) {
                        // The supplier is resolved here at playback. In this file it either
                        // resolves a stored link or returns the base section.
                        WorldSectionElement target = mergeOnto.get();
                        shown.forEach(pos -> owners.computeIfPresent(pos.method_10063(),
                                (key, owner) -> owner == element ? target : owner));
                    }
                }
            };
            scene.addInstruction(instruction);
            // The returned link names this instruction's element for later resolve calls, such as
            // the hide step and the merge suppliers of later groups.
            return instruction.createLink(scene.getScene());
        }

        /** Hides the requested blocks, fading them out when the duration is positive. */
        void hide(SceneBuilder scene, Selection selection, int duration, class_2350 direction) {
            // Hide reuses the reveal path. Prepare with smart display off marks every requested
            // cell pending, and a zero-duration show gathers the non-air ones into a fresh element
            // that can then be hidden or faded as a unit.
            Reveal reveal = prepare(scene, selection, false);
            ElementLink<WorldSectionElement> link = show(scene, selection, 0, direction, null, reveal);
            scene.addInstruction((Consumer<PonderScene>) ps -> {
                WorldSectionElement element = ps.resolve(link);
                // The element is dropped as owner everywhere, so later smart reveals of these
                // cells treat them as unowned and show them again.
                owners.values().removeIf(owner -> owner == element);
                // With no fade duration, the element is hidden at once. A null resolve is
                // tolerated and just skips this part.
                if (duration <= 0 && element != null) {
                    element.setVisible(false);
                    element.setFade(0f);
                }
            });
            // A positive duration queues the fade after the ownership update, so the cells are
            // already unowned while they fade.
            if (duration > 0)
                scene.addInstruction(new FadeOutOfSceneInstruction(duration, direction, link));
        }

        private void release(PonderScene scene, Selection selection) {
            // Every non-empty section loses these cells, not just the recorded owner, so drawings
            // are removed even where ownership was never recorded.
            scene.forEach(WorldSectionElement.class, section -> {
                if (!section.isEmpty())
                    section.erase(selection);
            });
            selection.forEach(pos -> owners.remove(pos.method_10063()));
        }

        /** Builds a selection of the positions that match the predicate. */
        private static Selection filter(PonderScene scene, Selection selection, Predicate<class_2338> predicate) {
            // An empty starting selection is made by subtracting a single-position selection from
            // itself. Matching positions are then added one at a time.
            Selection origin = scene.getSceneBuildingUtil().select().position(class_2338.field_10980);
            Selection result = origin.substract(origin);
            for (class_2338 pos : selection)
                if (predicate.test(pos))
                    result = result.add(scene.getSceneBuildingUtil().select().position(pos));
            return result;
        }
    }

    /**
     * An entity paired with its position at collection time. Moves are computed from startPos
     * rather than the live position, so each tick places the entity absolutely instead of adding
     * to the last step.
     */
    private static final class EntityMoveTarget {
        final class_1297 entity;
        final class_243 startPos;

        private EntityMoveTarget(class_1297 entity, class_243 startPos) {
            this.entity = entity;
            this.startPos = startPos;
        }
    }

    /**
     * Moves entities by a fixed offset across the duration. Targets come from the linked elements
     * when linkedTargets is non-null, otherwise from every world entity, and are filtered by
     * selection and type.
     */
    private static final class EntityMoveInstruction extends TickingInstruction {
        @Nullable
        private final List<ElementLink<EntityElement>> linkedTargets;
        @Nullable
        private final Selection selection;
        @Nullable
        private final class_2960 entityFilter;
        private final class_243 totalOffset;
        private final boolean walkAnimation;
        private final float walkAnimationSpeed;
        private final List<EntityMoveTarget> targets = new ArrayList<>();

        private EntityMoveInstruction(@Nullable List<ElementLink<EntityElement>> linkedTargets,
                @Nullable Selection selection, @Nullable class_2960 entityFilter, class_243 totalOffset,
                int duration, boolean walkAnimation) {
            super(false, duration);
            // List.copyOf fixes the link list, so later registrations under the same id do not
            // change what this instruction resolves.
            this.linkedTargets = linkedTargets == null ? null : List.copyOf(linkedTargets);
            this.selection = selection;
            this.entityFilter = entityFilter;
            this.totalOffset = totalOffset;
            this.walkAnimation = walkAnimation;
            // The speed is derived once from the offset and the duration; see
            // computeWalkAnimationSpeed.
            walkAnimationSpeed = computeWalkAnimationSpeed(totalOffset, duration);
        }

        @Override
        protected void firstTick(PonderScene scene) {
            super.firstTick(scene);
            // A non-null linkedTargets, even an empty one, limits targets to those links. Null
            // means every world entity is scanned.
            if (linkedTargets != null) {
                for (ElementLink<EntityElement> link : linkedTargets) {
                    EntityElement element = scene.resolve(link);
                    if (element == null)
                        continue;
                    element.ifPresent(this::collectTarget);
                }
                return;
            }
            // Targets are collected on the first tick, so entities created by earlier instructions
            // are included and start positions are taken at that moment.
            scene.forEachWorldEntity(class_1297.class, this::collectTarget);
        }

        @Override
        public void tick(PonderScene scene) {
            super.tick(scene);
            if (targets.isEmpty())
                return;

            // progress is the elapsed share of the duration, capped at 1. Example: totalTicks 20
            // and remainingTicks 15 give elapsedTicks 5 and progress 0.25, so targetPos is
            // startPos combined with totalOffset scaled by 0.25.
            int elapsedTicks = totalTicks - remainingTicks;
            double progress = Math.min(1.0, (double) elapsedTicks / totalTicks);
            for (EntityMoveTarget target : targets) {
                class_1297 entity = target.entity;
                // Entities that fail the method_5805 check after collection are skipped but stay
                // in the list.
                if (entity == null || !entity.method_5805())
                    continue;
                class_243 targetPos = target.startPos.method_1019(totalOffset.method_1021(progress));
                // Here method_22862 is called before method_5814, whereas createEntity calls it
                // after setting the position. positionEntity chooses the order per call through
                // snapOld.
                entity.method_22862();
                entity.method_5814(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
                entity.method_18799(class_243.field_1353);

                // Walking plays only while progress is below 1. The final tick stops the
                // animation, so the entity comes to rest.
                if (walkAnimation && progress < 1.0)
                    applyWalkAnimation(entity, walkAnimationSpeed);
                else
                    stopWalkAnimation(entity);
            }
        }

        /**
         * Item entities (class_1542) are excluded here, and the selection is tested against
         * method_24515 only at collection time.
         */
        private void collectTarget(class_1297 entity) {
            if (entity == null || !entity.method_5805() || entity instanceof class_1542)
                return;
            if (selection != null && !selection.test(entity.method_24515()))
                return;
            if (!matchesEntityType(entity, entityFilter))
                return;
            targets.add(new EntityMoveTarget(entity, entity.method_19538()));
        }
    }

    /**
     * Slides a created entity from targetPos plus entranceOffset back to targetPos across the
     * duration, easing out as it arrives.
     */
    private static final class EntityEntranceInstruction extends TickingInstruction {
        private final ElementLink<EntityElement> entityLink;
        private final class_243 targetPos;
        private final class_243 entranceOffset;

        private EntityEntranceInstruction(ElementLink<EntityElement> entityLink, class_243 targetPos,
                class_243 entranceOffset, int duration) {
            super(false, duration);
            this.entityLink = entityLink;
            this.targetPos = targetPos;
            this.entranceOffset = entranceOffset;
        }

        @Override
        protected void firstTick(PonderScene scene) {
            super.firstTick(scene);
            // The first tick places the entity at the full offset with snapOld true, so motion
            // starts there instead of from the spawn call's state.
            positionEntity(scene, targetPos.method_1019(entranceOffset), true);
        }

        @Override
        public void tick(PonderScene scene) {
            super.tick(scene);
            // fade runs from 1 toward 0 as ticks pass, and squaring it eases the arrival. Example:
            // totalTicks 20 and remainingTicks 10 give fade 0.5, so the offset is scaled by 0.25.
            // A non-positive totalTicks puts the entity straight at targetPos.
            double fade = totalTicks <= 0 ? 0.0 : (double) remainingTicks / totalTicks;
            positionEntity(scene, targetPos.method_1019(entranceOffset.method_1021(fade * fade)), false);
        }

        private void positionEntity(PonderScene scene, class_243 pos, boolean snapOld) {
            EntityElement element = scene.resolve(entityLink);
            if (element == null)
                return;
            element.ifPresent(entity -> {
                if (entity == null || !entity.method_5805())
                    return;
                // With snapOld false, method_22862 runs before the move. With snapOld true, it
                // runs after the move, so that call sees the new position.
                if (!snapOld)
                    entity.method_22862();
                entity.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
                entity.method_18799(class_243.field_1353);
                if (snapOld)
                    entity.method_22862();
                // The walk animation is cleared on every step, so the entrance glides rather than
                // walks.
                stopWalkAnimation(entity);
            });
        }
    }

    /**
     * The counterpart of EntityMoveInstruction. It pushes entities by exitOffset with an easing-in
     * curve and removes them on the tick where remainingTicks reaches 0.
     */
    private static final class EntityExitInstruction extends TickingInstruction {
        @Nullable
        private final List<ElementLink<EntityElement>> linkedTargets;
        @Nullable
        private final Selection selection;
        @Nullable
        private final class_2960 entityFilter;
        private final class_243 exitOffset;
        private final List<EntityMoveTarget> targets = new ArrayList<>();

        private EntityExitInstruction(@Nullable List<ElementLink<EntityElement>> linkedTargets,
                @Nullable Selection selection, @Nullable class_2960 entityFilter, class_243 exitOffset,
                int duration) {
            super(false, duration);
            this.linkedTargets = linkedTargets == null ? null : List.copyOf(linkedTargets);
            this.selection = selection;
            this.entityFilter = entityFilter;
            this.exitOffset = exitOffset;
        }

        @Override
        protected void firstTick(PonderScene scene) {
            super.firstTick(scene);
            if (linkedTargets != null) {
                for (ElementLink<EntityElement> link : linkedTargets) {
                    EntityElement element = scene.resolve(link);
                    if (element == null)
                        continue;
                    element.ifPresent(this::collectTarget);
                }
                return;
            }
            scene.forEachWorldEntity(class_1297.class, this::collectTarget);
        }

        @Override
        public void tick(PonderScene scene) {
            super.tick(scene);
            if (targets.isEmpty())
                return;

            // Progress squared scales the offset. At the halfway point an entity has covered a
            // quarter of exitOffset, and it speeds up toward the end.
            double progress = Math.min(1.0, (double) (totalTicks - remainingTicks) / totalTicks);
            boolean finished = remainingTicks == 0;
            for (EntityMoveTarget target : targets) {
                class_1297 entity = target.entity;
                if (entity == null || !entity.method_5805())
                    continue;
                class_243 targetPos = target.startPos.method_1019(exitOffset.method_1021(progress * progress));
                entity.method_22862();
                entity.method_5814(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
                entity.method_18799(class_243.field_1353);
                stopWalkAnimation(entity);
                // method_31472 is the same call the instant clear paths use, so animated and
                // instant clears end in the same state.
                if (finished)
                    entity.method_31472();
            }
        }

        private void collectTarget(class_1297 entity) {
            if (entity == null || !entity.method_5805() || entity instanceof class_1542)
                return;
            if (selection != null && !selection.test(entity.method_24515()))
                return;
            if (!matchesEntityType(entity, entityFilter))
                return;
            targets.add(new EntityMoveTarget(entity, entity.method_19538()));
        }
    }

    private PonderActions() {
    }

    /**
     * Reveals a box, a single block, or with no pos1 the whole scene, using direction
     * class_2350.field_11036 over 15 ticks and merging into the base section. Any rotation is
     * added to the y-rotation chase target and applied with startWithValue, so it takes effect
     * without animating.
     */
    public static void showStructure(SceneBuilder scene, Context context, class_2338 pos1, class_2338 pos2, Float scale, Float rotation) {
        Selection selection;
        if (pos1 != null) {
            selection = pos2 == null ? scene.getScene().getSceneBuildingUtil().select().position(pos1)
                    : scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, pos2);
        } else {
            selection = scene.getScene().getSceneBuildingUtil().select().everywhere();
        }
        // Prepare with smart display off marks every cell pending, so blocks already drawn by
        // other sections are moved into this reveal.
        SceneSectionOwnership.Reveal reveal = context.sections.prepare(scene, selection, false);
        context.sections.show(scene, selection, 15, class_2350.field_11036, scene.getScene()::getBaseWorldSection,
                reveal);
        if (scale != null) {
            scene.scaleSceneView(scale);
        }

        final float rotationOffset = rotation == null ? 0f : rotation;
        if (rotationOffset != 0f) {
            scene.addInstruction(ps -> {
                LerpedFloat yRotation = ps.getTransform().yRotation;
                float target = yRotation.getChaseTarget() + rotationOffset;
                yRotation.startWithValue(target);
            });
        }
    }

    /**
     * The text is passed to PonderText.mark before the overlay is built, and a null text becomes
     * an empty string. A blank or unknown color leaves the builder's own color, because
     * parsePalette returns null for it.
     */
    public static void showText(SceneBuilder scene, String text, class_243 point, int duration, String color, boolean placeNearTarget) {
        PonderText.mark(scene, text);
        TextElementBuilder builder = scene.overlay().showText(duration)
                .text(text == null ? "" : text);

        if (point != null) {
            builder.pointAt(point);
        }

        PonderPalette palette = parsePalette(color);
        if (palette != null) {
            builder.colored(palette);
        }

        if (placeNearTarget) {
            builder.placeNearTarget();
        }
    }

    /**
     * Without a profile, this reuses the local player's profile when one exists, and otherwise a
     * fixed UUID with the name "Player". The level is wrapped with WrappedClientLevel.of before
     * the player is constructed.
     */
    public static class_745 createPlayer(class_1937 level, @Nullable GameProfile profile) {
        if (profile == null) {
            class_746 localPlayer = class_310.method_1551().field_1724;
            profile = localPlayer != null
                    ? localPlayer.method_7334()
                    : new GameProfile(UUID.fromString("00000000-0000-0000-0000-000000000001"), "Player");
        }

        class_745 player = new class_745(WrappedClientLevel.of(level), profile);
        player.method_24830(true);
        player.field_5960 = true;
        return player;
    }

    /**
     * An overload with no context, link id, entrance or direction. The entity it creates cannot be
     * targeted by link later.
     */
    public static void createEntity(SceneBuilder scene, String entityId, class_243 pos,
                                     class_243 lookAt, Float yaw, Float pitch, String nbt) {
        createEntity(scene, null, entityId, pos, lookAt, yaw, pitch, nbt, null, null, null, null);
    }

    public static void createEntity(SceneBuilder scene, Context context, String entityId, class_243 pos,
                                     class_243 lookAt, Float yaw, Float pitch, String nbt, String linkId) {
        createEntity(scene, context, entityId, pos, lookAt, yaw, pitch, nbt, linkId, null, null, null);
    }

    public static void createEntity(SceneBuilder scene, Context context, String entityId, class_243 pos,
        class_243 lookAt, Float yaw, Float pitch, String nbt, String linkId,
        String entranceAnimation, Integer entranceDuration) {
        createEntity(scene, context, entityId, pos, lookAt, yaw, pitch, nbt, linkId,
                entranceAnimation, entranceDuration, null);
    }

    /**
     * The id is parsed at build time, and an unparseable id ends the step quietly. An unknown type
     * is only detected when the factory runs at playback, and then no entity results. With an
     * entrance, the entity spawns at pos plus the entrance offset, and an
     * EntityEntranceInstruction slides it to pos.
     */
    public static void createEntity(SceneBuilder scene, Context context, String entityId, class_243 pos,
        class_243 lookAt, Float yaw, Float pitch, String nbt, String linkId,
        String entranceAnimation, Integer entranceDuration, String direction) {
        class_2960 loc = entityId == null ? null : class_2960.method_12829(entityId);
        if (loc == null)
            return;
        class_243 entranceOffset = entityEntranceOffset(entranceAnimation, direction);
        // A missing duration defaults to 20 ticks. Negatives become 0, which disables the animated
        // entrance even when an animation is named.
        int resolvedEntranceDuration = entranceDuration == null ? 20 : Math.max(0, entranceDuration);
        boolean animatedEntrance = entranceOffset != null && resolvedEntranceDuration > 0;
        class_243 spawnPos = animatedEntrance ? pos.method_1019(entranceOffset) : pos;

        ElementLink<EntityElement> entityLink = scene.world().createEntity(level -> {
            class_1299<?> type = class_7923.field_41177.method_17966(loc).orElse(null);
            if (type == null)
                return null;

            // The type equal to class_1299.field_6097 is built through createPlayer instead of
            // through the type's own factory.
            class_1297 entity = type == class_1299.field_6097 ? createPlayer(level, null)
                    : type.method_5883(level);
            if (entity == null)
                return null;

            // spawnPos already includes the entrance offset when the entrance is animated.
            entity.method_23327(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
            entity.method_22862();

            // Without lookAt, the entity faces pos shifted by -1 on z. Explicit yaw and pitch
            // applied next override this.
            class_243 targetLook = lookAt == null ? pos.method_1031(0.0, 0.0, -1.0) : lookAt;
            entity.method_5702(class_2183.class_2184.field_9853, targetLook);

            if (yaw != null) {
                // Yaw is written through three setters, pitch through one.
                entity.method_36456(yaw);
                entity.method_5847(yaw);
                entity.method_5636(yaw);
            }
            if (pitch != null) {
                entity.method_36457(pitch);
            }

            if (entity instanceof class_1308 mob) {
                mob.method_5977(true);
            }

            entity.method_5875(true);
            entity.method_18799(class_243.field_1353);
            stopWalkAnimation(entity);

            // NBT is applied by saving the entity's data, merging the parsed patch on top and
            // loading the result back, so keys missing from the patch keep their values. A parse
            // or load error is swallowed, and the unpatched entity is still returned.
            if (nbt != null && !nbt.isBlank()) {
                try {
                    class_2487 patch = class_2522.method_10718(nbt);
                    class_2487 data = new class_2487();
                    entity.method_5647(data);
                    data.method_10543(patch);
                    entity.method_5651(data);
                } catch (Exception ignored) {
                }
            }

            return entity;
        });

        // The link is registered only when a context and a non-blank id are given. It is
        // registered even when an entrance follows, so later steps can target the entity by id.
        registerEntityLink(context, linkId, entityLink);
        if (animatedEntrance)
            scene.addInstruction(new EntityEntranceInstruction(entityLink, pos, entranceOffset,
                    resolvedEntranceDuration));
    }

    public static void createItemEntity(SceneBuilder scene, String itemId, int count, class_243 pos,
                                         class_243 motion, String nbt) {
        createItemEntity(scene, null, itemId, count, pos, motion, nbt, null);
    }

    /**
     * Unparseable or unknown item ids skip the step. The NBT is parsed once at build time, and a
     * failed parse just drops it.
     */
    public static void createItemEntity(SceneBuilder scene, Context context, String itemId, int count,
                                         class_243 pos, class_243 motion, String nbt, String linkId) {
        class_2960 loc = itemId == null ? null : class_2960.method_12829(itemId);
        class_1792 item = loc == null ? null : class_7923.field_41178.method_17966(loc).orElse(null);
        if (item == null)
            return;
        class_2487 patch = null;
        if (nbt != null && !nbt.isBlank()) {
            try {
                patch = class_2522.method_10718(nbt);
            } catch (Exception ignored) {
            }
        }
        final class_2487 finalPatch = patch;

        ElementLink<EntityElement> entityLink = scene.world().createEntity(level -> {
            // A count below 1 becomes 1.
            class_1799 stack = new class_1799(item, Math.max(1, count));
            if (finalPatch != null)
                stack = applyPatchToItemStack(stack, finalPatch);

            class_1542 entity = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, stack);
            entity.method_18799(motion);

            // The patch also reaches the entity's own data only when isLikelyEntityPatch
            // recognises one of its keys. A plain item-tag patch changes only the stack.
            if (finalPatch != null && isLikelyEntityPatch(finalPatch))
                mergeEntityNbt(entity, finalPatch);

            return entity;
        });

        registerEntityLink(context, linkId, entityLink);
    }

    /**
     * A positive duration queues a RotateSceneInstruction, passing degreesX before degrees, and
     * idles for the duration so the following steps wait. A zero or negative duration shifts the
     * chase targets instantly with startWithValue, and the x axis is touched only when degreesX is
     * non-zero.
     */
    public static void rotateCameraY(SceneBuilder scene, float degrees, float degreesX, int duration) {
        if (duration > 0) {
            scene.addInstruction(new RotateSceneInstruction(degreesX, degrees, true));
            scene.idle(duration);
        } else {
            scene.addInstruction(ponderScene -> {
                LerpedFloat yRotation = ponderScene.getTransform().yRotation;
                float target = yRotation.getChaseTarget() + degrees;
                yRotation.startWithValue(target);
                if (degreesX != 0f) {
                    LerpedFloat xRotation = ponderScene.getTransform().xRotation;
                    float targetX = xRotation.getChaseTarget() + degreesX;
                    xRotation.startWithValue(targetX);
                }
            });
        }
    }

    public static void rotateCameraY(SceneBuilder scene, float degrees, int duration) {
        rotateCameraY(scene, degrees, 0f, duration);
    }

    /**
     * A null pos2 outlines pos1 alone, and a blank or unknown color falls back to BLUE. A fresh
     * Object is the outline key, so no two calls share a key.
     */
    public static void highlightSection(SceneBuilder scene, String color, class_2338 pos1, class_2338 pos2, int duration) {
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        PonderPalette palette = parsePalette(color);
        if (palette == null) {
            palette = PonderPalette.BLUE;
        }
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
        scene.overlay().showOutline(palette, new Object(), selection, duration);
    }

    public static void showControls(SceneBuilder scene, class_243 point, String direction, int duration,
                                    String action, String itemSpec, String nbt,
                                    boolean whileSneaking, boolean whileCtrl) {
        InputElementBuilder builder = scene.overlay().showControls(point, parsePointing(direction), duration);

        // An unrecognised or null action shows no click hint. The item comes from
        // parseItemStackSpec, where a non-blank nbt overrides inline NBT in itemSpec.
        String normalizedAction = action == null ? "" : action.toLowerCase(Locale.ROOT);
        switch (normalizedAction) {
            case "left" -> builder.leftClick();
            case "right" -> builder.rightClick();
            case "scroll" -> builder.scroll();
            default -> {
            }
        }

        if (itemSpec != null && !itemSpec.isBlank()) {
            class_1799 stack = parseItemStackSpec(itemSpec, nbt);
            if (stack != null) {
                builder.withItem(stack);
            }
        }

        if (whileSneaking) {
            builder.whileSneaking();
        }
        if (whileCtrl) {
            builder.whileCTRL();
        }
    }

    /**
     * Queues a single bounds expansion with size, performed at playback rather than at build time.
     */
    public static void encapsulateBounds(SceneBuilder scene, class_2338 size) {
        scene.addInstruction(ps ->
            ps.getWorld().getBounds().method_34389(size)
        );
    }

    /** Expands the scene bounds to include both corners. */
    public static void preScanBounds(SceneBuilder scene, class_2338 minCorner, class_2338 maxCorner) {
        if (minCorner == null || maxCorner == null)
            return;
        scene.addInstruction(ps -> {
            ps.getWorld().getBounds().method_34389(minCorner);
            ps.getWorld().getBounds().method_34389(maxCorner);
        });
    }

    /**
     * The sound is resolved from the registry at build time, and an unparseable or unknown id
     * skips the step. At playback it plays at the local player's position, or not at all when
     * there is no local player.
     */
    public static void playSound(SceneBuilder scene, String soundId, float volume, float pitch, String source) {
        class_2960 loc = soundId == null ? null : class_2960.method_12829(soundId);
        if (loc == null)
            return;
        class_3414 sound = class_7923.field_41172.method_17966(loc).orElse(null);
        if (sound == null)
            return;
        // A blank or unrecognised source name falls back to class_3419.field_15250.
        class_3419 soundSource = parseSoundSource(source);

        scene.addInstruction(ps -> {
            if (class_310.method_1551().field_1724 == null)
                return;
            class_1109 instance = new class_1109(sound, soundSource, volume, pitch, class_1113.method_43221(),
                    class_310.method_1551().field_1724.method_24515());
            class_310.method_1551().method_1483().method_4873(instance);
        });
    }

    /**
     * A non-air state with an entrance animation other than "none" takes the animated path. Air,
     * and placements without animation, are written directly after the range is moved into the
     * base section.
     */
    public static void setBlock(SceneBuilder scene, Context context, String blockId,
            Map<String, String> blockProperties,
            class_2338 pos1, class_2338 pos2,
            String nbt,
            Boolean immediateDisplay,
            Boolean spawnParticles,
            String entranceAnimation,
            Integer entranceDuration,
            Integer entranceInterval,
            Boolean smartDisplay,
            String linkId,
            String direction) {
        class_2960 loc = blockId == null ? null : class_2960.method_12829(blockId);
        class_2248 block = loc == null ? null : class_7923.field_41175.method_17966(loc).orElse(null);
        if (block == null || pos1 == null)
            return;

        class_2680 state = applyBlockProperties(block.method_9564(), blockProperties);
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        // immediateDisplay and spawnParticles count as true unless they are explicitly FALSE.
        // Particles also need an immediate, non-air placement; air with spawnParticles TRUE still
        // spawns none.
        boolean immediate = !Boolean.FALSE.equals(immediateDisplay);
        boolean isAir = state.method_26215();
        boolean particles = immediate && !isAir && !Boolean.FALSE.equals(spawnParticles);

        String normalizedAnimation = normalizeEntranceAnimation(entranceAnimation);
        if (!isAir && normalizedAnimation != null && !"none".equals(normalizedAnimation)) {
            applyAnimatedSetBlock(scene, context, state, pos1, targetPos2, nbt,
                    normalizedAnimation, entranceDuration, entranceInterval, smartDisplay,
                    linkId, direction);
            return;
        }

        // The range moves into the base section before the write, so no other section keeps
        // drawing old blocks there. It is forced visible only for immediate non-air placements.
        ensureSceneCanShowRange(scene, context, pos1, targetPos2, immediate && !isAir);
        // A range uses setBlocks and a single position uses setBlock. Both then patch block-entity
        // NBT over the same cells.
        if (!pos1.equals(targetPos2)) {
            Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
            scene.world().setBlocks(selection, state, particles);
            applySetBlockNbtPatch(scene, nbt, selection);
            return;
        }

        scene.world().setBlock(pos1, state, particles);
        applySetBlockNbtPatch(scene, nbt, scene.getScene().getSceneBuildingUtil().select().position(pos1));
    }

    /**
     * With particles, each cell goes through destroyBlock. Without them, it is set to the default
     * state of class_2246.field_10124 silently. The range moves into the base section first but is
     * not forced visible.
     */
    public static void destroyBlock(SceneBuilder scene, Context context, class_2338 pos1, class_2338 pos2,
            Boolean destroyParticles) {
        if (pos1 == null)
            return;
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        ensureSceneCanShowRange(scene, context, pos1, targetPos2, false);
        boolean particles = !Boolean.FALSE.equals(destroyParticles);
        if (pos1.equals(targetPos2)) {
            if (particles) {
                scene.world().destroyBlock(pos1);
            } else {
                scene.world().setBlock(pos1, class_2246.field_10124.method_9564(), false);
            }
            return;
        }
        // A range is walked cell by cell because destroyBlock takes a single position. Each
        // iterated position passes through method_10062 before use.
        for (class_2338 pos : class_2338.method_10097(pos1, targetPos2)) {
            class_2338 target = pos.method_10062();
            if (particles) {
                scene.world().destroyBlock(target);
            } else {
                scene.world().setBlock(target, class_2246.field_10124.method_9564(), false);
            }
        }
    }

    public static void destroyBlock(SceneBuilder scene, Context context, class_2338 pos,
            Boolean destroyParticles) {
        destroyBlock(scene, context, pos, null, destroyParticles);
    }

    /**
     * Visibility is forced only when the new block's default state is not air. Property overrides
     * apply to the replacement state, and particles default to on.
     */
    public static void replaceBlocks(SceneBuilder scene, Context context, String blockId,
            Map<String, String> blockProperties,
            class_2338 pos1, class_2338 pos2,
            Boolean spawnParticles) {
        class_2960 loc = blockId == null ? null : class_2960.method_12829(blockId);
        class_2248 block = loc == null ? null : class_7923.field_41175.method_17966(loc).orElse(null);
        if (block == null || pos1 == null)
            return;
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        ensureSceneCanShowRange(scene, context, pos1, targetPos2, !block.method_9564().method_26215());

        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
        scene.world().replaceBlocks(selection,
                applyBlockProperties(block.method_9564(), blockProperties),
                !Boolean.FALSE.equals(spawnParticles));
    }

    /**
     * Converts the corners to a box and delegates to the ownership hide. A blank or unknown
     * direction falls back inside parseDirection.
     */
    public static void hideSection(SceneBuilder scene, Context context, class_2338 pos1, class_2338 pos2, int duration,
            String directionRaw) {
        if (pos1 == null)
            return;

        Selection selection = scene.getScene().getSceneBuildingUtil().select()
                .fromTo(pos1, pos2 == null ? pos1 : pos2);

        context.sections.hide(scene, selection, duration, parseDirection(directionRaw));
    }

    /**
     * Shows a box as a section under a link id, merging into that id's existing section if there
     * is one. A blank id takes the next generated "section_N" id.
     */
    public static void showSectionAndMerge(SceneBuilder scene, Context context, class_2338 pos1, class_2338 pos2,
            String linkId, int duration, String directionRaw, String entranceAnimation,
            Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay) {
        if (pos1 == null)
            return;

        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
        String key = linkId == null ? "" : linkId.trim();
        if (key.isEmpty())
            key = autoLinkId(context);

        class_2350 direction = parseDirection(directionRaw);
        ElementLink<WorldSectionElement> existing = context.sectionLinks.get(key);
        String normalizedAnimation = normalizeEntranceAnimation(entranceAnimation);
        // "none" forces an instant reveal through the plain path. An unknown name normalises to
        // null and also takes the plain path, but keeps the given duration.
        if ("none".equals(normalizedAnimation))
            duration = 0;
        if (normalizedAnimation != null && !"none".equals(normalizedAnimation)) {
            // The per-group duration defaults to 20 ticks and the gap between groups to 1 tick;
            // negatives clamp to 0.
            int rowDuration = entranceDuration == null ? 20 : Math.max(0, entranceDuration);
            int rowInterval = entranceInterval == null ? 1 : Math.max(0, entranceInterval);
            applyAnimatedShowSectionAndMerge(scene, context, key, existing, pos1, targetPos2,
                    normalizedAnimation, direction, rowDuration, rowInterval,
                    !Boolean.FALSE.equals(smartDisplay));
            return;
        }
        // The plain path ignores smartDisplay, so every cell in the box is re-revealed.
        SceneSectionOwnership.Reveal reveal = context.sections.prepare(scene, selection, false);
        ElementLink<WorldSectionElement> created = context.sections.show(scene, selection, duration, direction,
                existing == null ? null : () -> scene.getScene().resolve(existing), reveal);

        // Only a new id is recorded. With an existing link, the new element merges into it and the
        // map keeps pointing at the original.
        if (existing == null)
            context.sectionLinks.put(key, created);
    }

    public static void rotateSection(SceneBuilder scene, Context context, String linkId,
                                      class_2338 pos1, class_2338 pos2,
                                      double rotX, double rotY, double rotZ, int duration) {
        // Uses the named section, or creates one from the corners when the id is unknown. With
        // neither, the step is skipped.
        ElementLink<WorldSectionElement> link = resolveSectionLink(scene, context, linkId, pos1, pos2);
        if (link != null) {
            scene.world().rotateSection(link, rotX, rotY, rotZ, duration);
        }
    }

    public static void moveSection(SceneBuilder scene, Context context, String linkId,
                                    class_2338 pos1, class_2338 pos2,
                                    class_243 offset, int duration) {
        ElementLink<WorldSectionElement> link = resolveSectionLink(scene, context, linkId, pos1, pos2);
        if (link != null) {
            scene.world().moveSection(link, offset, duration);
        }
    }

    public static void toggleRedstonePower(SceneBuilder scene, class_2338 pos1, class_2338 pos2) {
        if (pos1 == null)
            return;
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        scene.world().toggleRedstonePower(scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2));
    }

    /**
     * Properties are applied per cell through modifyBlock. NBT merges into every class_2586 in the
     * box and redraws only when redraw is TRUE. An NBT parse failure skips only the NBT part; the
     * property changes are already queued.
     */
    public static void modifyBlockEntity(SceneBuilder scene, Map<String, String> blockProperties, String nbt,
            Boolean redraw, class_2338 pos1, class_2338 pos2) {
        if (pos1 == null)
            return;
        boolean hasProps = blockProperties != null && !blockProperties.isEmpty();
        boolean hasNbt = nbt != null && !nbt.isBlank();
        if (!hasProps && !hasNbt)
            return;

        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
        if (hasProps) {
            for (class_2338 cursor : class_2338.method_10097(pos1, targetPos2)) {
                class_2338 target = cursor.method_10062();
                scene.world().modifyBlock(target, state -> applyBlockProperties(state, blockProperties), false);
            }
        }
        if (hasNbt) {
            try {
                class_2487 patch = class_2522.method_10718(nbt);
                scene.world().modifyBlockEntityNBT(selection, class_2586.class,
                        data -> data.method_10543(patch.method_10553()),
                        Boolean.TRUE.equals(redraw));
            } catch (Exception ignored) {
            }
        }
    }

    public static void spawnParticles(SceneBuilder scene, String particle, class_243 pos,
            String distribution, class_243 spread, class_243 motion, int count, int duration) {
        // Rejects a missing position or particle, a count outside 0..4096 and a duration outside
        // 1..72000 ticks, with one warning. A count of 0 passes the check.
        if (pos == null || particle == null || count < 0 || count > 4096
                || duration < 1 || duration > 72_000) {
            LOGGER.warn("Invalid spawn_particles parameters");
            return;
        }

        try {
            class_2394 options;
            {
                // The particle string is parsed against the registry access from method_30349. Any
                // text left after the options, other than whitespace, fails the step with a
                // warning.
                StringReader reader = new StringReader(particle.trim());
                options = class_2223.method_9418(reader,
                        scene.getScene().getWorld().method_30349());
                reader.skipWhitespace();
                if (reader.canRead())
                    throw new IllegalArgumentException("Unexpected trailing particle options");
            }
            scene.effects().emitParticles(pos, (world, x, y, z) -> {
                class_5819 random = world.method_8409();
                // With no recognised distribution, the offset stays zero and every particle spawns
                // at the emitter point.
                class_243 offset = class_243.field_1353;
                // For a box, each axis gets random.method_43058() * 2 - 1, and the spread then
                // scales each axis on its own. Example: spread (2, 0, 2) gives a flat square
                // sheet.
                if ("box".equals(distribution)) {
                    offset = new class_243(random.method_43058() * 2.0 - 1.0,
                            random.method_43058() * 2.0 - 1.0,
                            random.method_43058() * 2.0 - 1.0);
                } else if ("sphere".equals(distribution)) {
                    // For a sphere, vertical and angle pick a point on the unit sphere; horizontal
                    // = sqrt(1 - vertical squared) keeps its length at 1. The cube root of a third
                    // draw pulls the point inward, spreading particles through the volume instead
                    // of bunching them at the centre. Example: a draw of 0.125 gives radius 0.5.
                    double vertical = random.method_43058() * 2.0 - 1.0;
                    double angle = random.method_43058() * Math.PI * 2.0;
                    double radius = Math.cbrt(random.method_43058());
                    double horizontal = Math.sqrt(1.0 - vertical * vertical);
                    offset = new class_243(horizontal * Math.cos(angle), vertical,
                            horizontal * Math.sin(angle)).method_1021(radius);
                }
                // Motion is the same for every particle; only the position varies.
                world.method_8406(options,
                        x + offset.field_1352 * spread.field_1352,
                        y + offset.field_1351 * spread.field_1351,
                        z + offset.field_1350 * spread.field_1350,
                        motion.field_1352, motion.field_1351, motion.field_1350);
            }, count, duration);
        } catch (Exception exception) {
            // Parse errors, and any error raised while queuing the emitter, are logged with their
            // message and the step is dropped.
            LOGGER.warn("Invalid spawn_particles step: {}", exception.getMessage());
        }
    }

    public static void indicateRedstone(SceneBuilder scene, class_2338 pos) {
        if (pos != null) scene.effects().indicateRedstone(pos);
    }

    public static void indicateSuccess(SceneBuilder scene, class_2338 pos) {
        if (pos != null) scene.effects().indicateSuccess(pos);
    }

    /**
     * An overload without context, link id or exit animation, so clearing is instant.
     */
    public static void clearEntities(SceneBuilder scene, boolean fullScene, String entityId,
            class_2338 pos1, class_2338 pos2) {
        clearEntities(scene, null, fullScene, entityId, null, pos1, pos2, null, null, null);
    }

    public static void clearEntities(SceneBuilder scene, Context context, boolean fullScene,
            String entityId, String linkId, class_2338 pos1, class_2338 pos2) {
        clearEntities(scene, context, fullScene, entityId, linkId, pos1, pos2, null, null, null);
    }

    /**
     * A link id takes precedence and the bounds then only narrow the linked entities. Otherwise
     * fullScene ignores the bounds. With neither a link nor bounds, nothing happens. Item entities
     * are excluded; see clearItemEntities.
     */
    public static void clearEntities(SceneBuilder scene, Context context, boolean fullScene,
            String entityId, String linkId, class_2338 pos1, class_2338 pos2,
            String exitAnimation, Integer exitDuration, String direction) {
        class_2960 filter = tryParseEntityFilter(entityId);
        Selection selection = selectionFromBounds(scene, pos1, pos2);
        String normalizedLinkId = normalizeEntityLinkId(linkId);
        if (normalizedLinkId != null) {
            // An id with no registered entities, or a null context, yields an empty list. The step
            // then affects nothing instead of falling back to the whole scene.
            scheduleEntityClear(scene, linkedEntityTargets(context, normalizedLinkId), selection,
                    filter, exitAnimation, exitDuration, direction);
            return;
        }
        if (fullScene) {
            scheduleEntityClear(scene, null, null, filter, exitAnimation, exitDuration, direction);
            return;
        }
        if (selection == null)
            return;
        scheduleEntityClear(scene, null, selection, filter, exitAnimation, exitDuration, direction);
    }

    public static void clearItemEntities(SceneBuilder scene, boolean fullScene, String itemId,
            class_2338 pos1, class_2338 pos2) {
        clearItemEntities(scene, null, fullScene, itemId, null, pos1, pos2);
    }

    /**
     * Follows the same precedence as clearEntities but is always instant.
     */
    public static void clearItemEntities(SceneBuilder scene, Context context, boolean fullScene,
            String itemId, String linkId, class_2338 pos1, class_2338 pos2) {
        class_2960 filter = tryParseEntityFilter(itemId);
        Selection selection = selectionFromBounds(scene, pos1, pos2);
        String normalizedLinkId = normalizeEntityLinkId(linkId);
        if (normalizedLinkId != null) {
            applyToLinkedEntities(scene, linkedEntityTargets(context, normalizedLinkId), selection,
                    entity -> matchesItemEntity(entity, filter), class_1297::method_31472);
            return;
        }
        if (fullScene) {
            scene.world().modifyEntities(class_1542.class, entity -> {
                if (matchesItemEntity(entity, filter)) entity.method_31472();
            });
            return;
        }
        if (selection == null)
            return;
        scene.world().modifyEntitiesInside(class_1542.class, selection, entity -> {
            if (matchesItemEntity(entity, filter)) entity.method_31472();
        });
    }

    public static void modifyEntitiesNbt(SceneBuilder scene, boolean fullScene, String entityId,
            String nbt, class_2338 pos1, class_2338 pos2) {
        modifyEntitiesNbt(scene, null, fullScene, entityId, null, nbt, pos1, pos2,
                null, null, null);
    }

    /**
     * Applies an NBT patch, a move, or both to non-item entities, with the same link, fullScene
     * and bounds precedence as clearEntities. The patch instruction is queued before the move, so
     * a moved entity already carries the patched data.
     */
    public static void modifyEntitiesNbt(SceneBuilder scene, Context context, boolean fullScene,
            String entityId, String linkId, String nbt,
            class_2338 pos1, class_2338 pos2, class_243 move, Integer moveDuration, Boolean walkAnimation) {
        class_2487 patch = parseEntityPatch(nbt);
        // A move counts only when method_1027 of the offset is above zero. A zero vector with no
        // patch makes the step a no-op.
        boolean hasMove = move != null && move.method_1027() > 0.0;
        if (patch == null && !hasMove) {
            return;
        }

        class_2960 filter = tryParseEntityFilter(entityId);
        Selection selection = selectionFromBounds(scene, pos1, pos2);
        String normalizedLinkId = normalizeEntityLinkId(linkId);
        if (normalizedLinkId != null) {
            List<ElementLink<EntityElement>> links = linkedEntityTargets(context, normalizedLinkId);
            if (patch != null) {
                class_2487 finalPatch = patch;
                applyToLinkedEntities(scene, links, selection,
                        entity -> matchesNonItemEntity(entity, filter),
                        entity -> mergeEntityNbt(entity, finalPatch));
            }
            scheduleEntityMove(scene, links, selection, filter, move, moveDuration, walkAnimation);
            return;
        }
        if (fullScene) {
            if (patch != null) {
                class_2487 finalPatch = patch;
                scene.world().modifyEntities(class_1297.class, entity -> {
                    if (matchesNonItemEntity(entity, filter)) {
                        mergeEntityNbt(entity, finalPatch);
                    }
                });
            }
            scheduleEntityMove(scene, null, null, filter, move, moveDuration, walkAnimation);
            return;
        }
        if (selection == null) {
            return;
        }

        if (patch != null) {
            class_2487 finalPatch = patch;
            scene.world().modifyEntitiesInside(class_1297.class, selection, entity -> {
                if (matchesNonItemEntity(entity, filter)) {
                    mergeEntityNbt(entity, finalPatch);
                }
            });
        }
        scheduleEntityMove(scene, null, selection, filter, move, moveDuration, walkAnimation);
    }

    public static void modifyItemEntitiesNbt(SceneBuilder scene, boolean fullScene, String itemId,
                                             String nbt, class_2338 pos1, class_2338 pos2) {
        modifyItemEntitiesNbt(scene, null, fullScene, itemId, null, nbt, pos1, pos2);
    }

    /**
     * Merges the patch into each matching stack's tag and, when isLikelyEntityPatch accepts the
     * patch, also into the entity's data.
     */
    public static void modifyItemEntitiesNbt(SceneBuilder scene, Context context, boolean fullScene,
            String itemId, String linkId, String nbt, class_2338 pos1, class_2338 pos2) {
        class_2487 patch = parseEntityPatch(nbt);
        if (patch == null)
            return;
        class_2960 filter = tryParseEntityFilter(itemId);
        Selection selection = selectionFromBounds(scene, pos1, pos2);
        String normalizedLinkId = normalizeEntityLinkId(linkId);
        // The cast holds because applyToLinkedEntities runs the action only after
        // matchesItemEntity, which requires class_1542.
        Consumer<class_1297> itemPatchAction = entity -> {
            class_1542 itemEntity = (class_1542) entity;
            itemEntity.method_6979(applyPatchToItemStack(itemEntity.method_6983(), patch));
            if (isLikelyEntityPatch(patch))
                mergeEntityNbt(itemEntity, patch);
        };
        if (normalizedLinkId != null) {
            applyToLinkedEntities(scene, linkedEntityTargets(context, normalizedLinkId),
                    selection, entity -> matchesItemEntity(entity, filter), itemPatchAction);
            return;
        }
        if (fullScene) {
            scene.world().modifyEntities(class_1542.class, entity -> {
                if (matchesItemEntity(entity, filter)) {
                    entity.method_6979(applyPatchToItemStack(entity.method_6983(), patch));
                    if (isLikelyEntityPatch(patch))
                        mergeEntityNbt(entity, patch);
                }
            });
            return;
        }
        if (selection == null)
            return;
        scene.world().modifyEntitiesInside(class_1542.class, selection, entity -> {
            if (matchesItemEntity(entity, filter)) {
                entity.method_6979(applyPatchToItemStack(entity.method_6983(), patch));
                if (isLikelyEntityPatch(patch))
                    mergeEntityNbt(entity, patch);
            }
        });
    }

    /**
     * Blank input gives null, which the match helpers treat as matching any type. Otherwise the
     * method_12829 result is returned as is.
     */
    @Nullable
    private static class_2960 tryParseEntityFilter(String raw) {
        if (raw == null || raw.isBlank())
            return null;
        return class_2960.method_12829(raw);
    }

    @Nullable
    private static String normalizeEntityLinkId(String rawLinkId) {
        if (rawLinkId == null)
            return null;
        String normalized = rawLinkId.trim();
        return normalized.isEmpty() ? null : normalized;
    }

    private static void registerEntityLink(@Nullable Context context, String rawLinkId,
            ElementLink<EntityElement> link) {
        if (context == null)
            return;
        String linkId = normalizeEntityLinkId(rawLinkId);
        if (linkId == null)
            return;
        // Appends, so repeated creates under one id build a group that later steps act on
        // together.
        context.entityLinks.computeIfAbsent(linkId, key -> new ArrayList<>()).add(link);
    }

    private static List<ElementLink<EntityElement>> linkedEntityTargets(@Nullable Context context,
            String linkId) {
        if (context == null)
            return List.of();
        List<ElementLink<EntityElement>> targets = context.entityLinks.get(linkId);
        // A snapshot taken at build time. Entities registered under the id after this call are not
        // included.
        return targets == null ? List.of() : List.copyOf(targets);
    }

    private static void applyToLinkedEntities(SceneBuilder scene,
            List<ElementLink<EntityElement>> links, @Nullable Selection selection,
            Predicate<class_1297> filter, Consumer<class_1297> action) {
        if (links.isEmpty())
            return;
        List<ElementLink<EntityElement>> captured = List.copyOf(links);
        // Links are resolved at playback. Elements that no longer resolve, entities failing
        // method_5805, entities outside the selection and entities the filter rejects are skipped.
        scene.addInstruction(ponderScene -> {
            for (ElementLink<EntityElement> link : captured) {
                EntityElement element = ponderScene.resolve(link);
                if (element == null)
                    continue;
                element.ifPresent(entity -> {
                    if (entity == null || !entity.method_5805())
                        return;
                    if (selection != null && !selection.test(entity.method_24515()))
                        return;
                    if (!filter.test(entity))
                        return;
                    action.accept(entity);
                });
            }
        });
    }

    private static boolean matchesNonItemEntity(class_1297 entity, @Nullable class_2960 filterLoc) {
        return !(entity instanceof class_1542) && matchesEntityType(entity, filterLoc);
    }

    private static boolean matchesEntityType(class_1297 entity, @Nullable class_2960 filterLoc) {
        // Compares the id that class_1299.method_5890 gives for the entity's type with the filter.
        return filterLoc == null || class_1299.method_5890(entity.method_5864()).equals(filterLoc);
    }

    private static boolean matchesItemEntity(class_1297 entity, @Nullable class_2960 filterLoc) {
        // Item entities match on the registry id of the held stack's item, so an item id, not an
        // entity type id, is expected here. Any other entity never matches.
        if (entity instanceof class_1542 itemEntity) {
            return filterLoc == null
                    || class_7923.field_41178.method_10221(itemEntity.method_6983().method_7909()).equals(filterLoc);
        }
        return false;
    }

    @Nullable
    private static Selection selectionFromBounds(SceneBuilder scene, @Nullable class_2338 pos1, @Nullable class_2338 pos2) {
        if (pos1 == null)
            return null;
        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        return scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
    }

    private static void scheduleEntityMove(SceneBuilder scene,
            @Nullable List<ElementLink<EntityElement>> linkedTargets, @Nullable Selection selection,
            @Nullable class_2960 filterLoc, @Nullable class_243 offset, @Nullable Integer duration,
            @Nullable Boolean walkAnimation) {
        // A zero or missing offset means no move. The duration defaults to 20 ticks, and a
        // non-positive duration moves entities in a single instruction instead of animating.
        if (offset == null || offset.method_1027() == 0.0) {
            return;
        }

        int moveDuration = duration == null ? 20 : Math.max(0, duration);
        if (moveDuration <= 0) {
            applyInstantEntityMove(scene, linkedTargets, selection, filterLoc, offset);
            return;
        }

        scene.addInstruction(new EntityMoveInstruction(linkedTargets, selection, filterLoc, offset,
                moveDuration, Boolean.TRUE.equals(walkAnimation)));
    }

    private static void applyInstantEntityMove(SceneBuilder scene,
            @Nullable List<ElementLink<EntityElement>> linkedTargets, @Nullable Selection selection,
            @Nullable class_2960 filterLoc, class_243 offset) {
        if (linkedTargets != null) {
            applyToLinkedEntities(scene, linkedTargets, selection,
                    entity -> matchesNonItemEntity(entity, filterLoc),
                    entity -> moveEntityInstant(entity, offset));
            return;
        }
        // Without links, every world entity is scanned at playback, so the selection is tested
        // against where entities stand at that moment.
        scene.addInstruction(ponderScene -> ponderScene.forEachWorldEntity(class_1297.class, entity -> {
            if (!matchesNonItemEntity(entity, filterLoc))
                return;
            if (selection != null && !selection.test(entity.method_24515()))
                return;
            moveEntityInstant(entity, offset);
        }));
    }

    private static void moveEntityInstant(class_1297 entity, class_243 offset) {
        if (entity == null || !entity.method_5805()) {
            return;
        }
        // The offset is relative to the current position, unlike the animated move, which works
        // from the position captured on its first tick.
        class_243 targetPos = entity.method_19538().method_1019(offset);
        entity.method_5814(targetPos.field_1352, targetPos.field_1351, targetPos.field_1350);
        entity.method_18799(class_243.field_1353);
        entity.method_22862();
        stopWalkAnimation(entity);
    }

    private static void scheduleEntityClear(SceneBuilder scene,
            @Nullable List<ElementLink<EntityElement>> linkedTargets, @Nullable Selection selection,
            @Nullable class_2960 filterLoc, String exitAnimation,
            Integer exitDuration, String direction) {
        // A recognised exit animation with a positive duration (20 ticks by default) slides
        // entities out before removing them. "none", an unknown name or duration 0 removes them at
        // once.
        class_243 exitOffset = entityExitOffset(exitAnimation, direction);
        int resolvedDuration = exitDuration == null ? 20 : Math.max(0, exitDuration);
        if (exitOffset != null && resolvedDuration > 0) {
            scene.addInstruction(new EntityExitInstruction(linkedTargets, selection, filterLoc,
                    exitOffset, resolvedDuration));
        } else
            applyInstantEntityClear(scene, linkedTargets, selection, filterLoc);
    }

    private static void applyInstantEntityClear(SceneBuilder scene,
            @Nullable List<ElementLink<EntityElement>> linkedTargets, @Nullable Selection selection,
            @Nullable class_2960 filterLoc) {
        if (linkedTargets != null) {
            applyToLinkedEntities(scene, linkedTargets, selection,
                    entity -> matchesNonItemEntity(entity, filterLoc), class_1297::method_31472);
            return;
        }
        // Without links or a selection, every non-item entity in the scene that matches the filter
        // is removed.
        if (selection == null) {
            scene.world().modifyEntities(class_1297.class, entity -> {
                if (matchesNonItemEntity(entity, filterLoc)) entity.method_31472();
            });
            return;
        }
        scene.world().modifyEntitiesInside(class_1297.class, selection, entity -> {
            if (matchesNonItemEntity(entity, filterLoc)) entity.method_31472();
        });
    }

    @Nullable
    private static class_243 entityEntranceOffset(String rawAnimation, String rawDirection) {
        String animation = normalizeEntranceAnimation(rawAnimation);
        if (animation == null || "none".equals(animation))
            return null;
        // "simultaneous" takes its direction from the separate direction argument, while other
        // animations use their canonical name. "up" maps through parseDirection to
        // class_2350.field_11036. "down" is not a parseDirection case, so it reaches
        // class_2350.field_11033 through the default.
        class_2350 direction = "simultaneous".equals(animation) ? parseDirection(rawDirection)
                : parseDirection(animation);
        // The direction's method_10163 vector is scaled by -0.5 here and by 0.5 in
        // entityExitOffset, so an entrance and an exit with the same direction use opposite
        // offsets.
        return class_243.method_24954(direction.method_10163()).method_1021(-0.5);
    }

    @Nullable
    private static class_243 entityExitOffset(String rawAnimation, String rawDirection) {
        String animation = normalizeEntranceAnimation(rawAnimation);
        if (animation == null || "none".equals(animation))
            return null;
        class_2350 direction = "simultaneous".equals(animation) ? parseDirection(rawDirection)
                : parseDirection(animation);
        return class_243.method_24954(direction.method_10163()).method_1021(0.5);
    }

    private static float computeWalkAnimationSpeed(class_243 totalOffset, int durationTicks) {
        if (durationTicks <= 0)
            return 0f;
        // The speed is method_1033 of the offset per second, divided by 5 and capped at 1.
        // Example: 40 ticks is 2 seconds; a method_1033 of 4 gives 2 per second and a speed of
        // 0.4.
        double seconds = durationTicks / 20.0;
        double blocksPerSecond = totalOffset.method_1033() / seconds;
        return (float) Math.min(1.0, blocksPerSecond / 5.0);
    }

    private static void applyWalkAnimation(class_1297 entity, float speed) {
        if (!(entity instanceof class_1309 livingEntity))
            return;
        // The speed is clamped to 0..1 and passed with 0.4 as the second argument, whereas
        // stopWalkAnimation passes 0 and 1.
        float clampedSpeed = Math.max(0f, Math.min(1f, speed));
        livingEntity.field_42108.method_48568(clampedSpeed, 0.4f);
    }

    private static void stopWalkAnimation(class_1297 entity) {
        if (!(entity instanceof class_1309 livingEntity))
            return;
        livingEntity.field_42108.method_48568(0f, 1f);
        if (livingEntity instanceof class_1308 mob) {
            mob.method_5938(0f);
            mob.method_5976(0f);
            mob.method_5930(0f);
        }
    }

    /**
     * Blank or unparseable NBT gives null, which callers treat as no patch.
     */
    private static class_2487 parseEntityPatch(String nbt) {
        if (nbt == null || nbt.isBlank())
            return null;
        try {
            return class_2522.method_10718(nbt);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Order matters here. Prepare is queued before the blocks are written, so its air check sees
     * the cells before placement and counts formerly empty cells as pending. The later show
     * instructions then see the new blocks and reveal them group by group.
     */
    private static void applyAnimatedSetBlock(SceneBuilder scene, Context context, class_2680 state,
                                              class_2338 pos1, class_2338 pos2, String nbt,
                                              String entranceAnimation, Integer entranceDuration,
                                              Integer entranceInterval, Boolean smartDisplay,
                                              String linkId, String direction) {
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, pos2);
        // Smart display defaults to on, so cells already drawn by a visible section and not air
        // stay in place instead of entering again.
        SceneSectionOwnership.Reveal reveal = context.sections.prepare(scene, selection,
                !Boolean.FALSE.equals(smartDisplay));
        scene.world().setBlocks(selection, state, false);
        applySetBlockNbtPatch(scene, nbt, selection);

        String key = linkId == null ? "" : linkId.trim();
        if (key.isEmpty())
            key = autoLinkId(context);

        int rowDuration = entranceDuration == null ? 20 : Math.max(0, entranceDuration);
        int rowInterval = entranceInterval == null ? 1 : Math.max(0, entranceInterval);
        // Groups merge into the id's existing section when there is one. Otherwise the first
        // group's element becomes the id's section.
        showAnimatedGroups(scene, context, key, context.sectionLinks.get(key),
                orderedLayerGroups(pos1, pos2, entranceAnimation),
                parseDirection(direction), rowDuration, rowInterval, reveal);
    }

    private static void applySetBlockNbtPatch(SceneBuilder scene, String nbt, Selection selection) {
        if (nbt == null || nbt.isBlank())
            return;
        try {
            class_2487 patch = class_2522.method_10718(nbt);
            scene.world().modifyBlockEntityNBT(selection, class_2586.class,
                    data -> data.method_10543(patch.method_10553()), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the corners into a box and hands it to SceneSectionOwnership.place.
     */
    private static void ensureSceneCanShowRange(SceneBuilder scene, Context context,
                                                class_2338 pos1, class_2338 pos2,
                                                boolean forceVisibleNow) {
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, pos2);
        context.sections.place(scene, selection, forceVisibleNow);
    }

    private static ElementLink<WorldSectionElement> resolveSectionLink(SceneBuilder scene, Context context,
            String linkId, class_2338 pos1, class_2338 pos2) {
        String normalized = linkId == null ? "" : linkId.trim();
        if (!normalized.isEmpty()) {
            ElementLink<WorldSectionElement> existing = context.sectionLinks.get(normalized);
            if (existing != null)
                return existing;
        }

        if (pos1 == null)
            return null;

        class_2338 targetPos2 = pos2 == null ? pos1 : pos2;
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, targetPos2);
        // A new section is shown instantly from the corners with smart display off. It is stored
        // under the given id, or a generated one, so later calls with that id reuse it.
        SceneSectionOwnership.Reveal reveal = context.sections.prepare(scene, selection, false);
        ElementLink<WorldSectionElement> created = context.sections.show(scene, selection, 0,
                class_2350.field_11033, null, reveal);

        String key = normalized.isEmpty() ? autoLinkId(context) : normalized;
        context.sectionLinks.put(key, created);
        return created;
    }

    private static void applyAnimatedShowSectionAndMerge(SceneBuilder scene, Context context, String linkId,
                                                         ElementLink<WorldSectionElement> existing,
                                                         class_2338 pos1, class_2338 pos2,
                                                         String entranceAnimation, class_2350 entryDirection,
                                                         int rowDuration, int rowInterval, boolean smartDisplay) {
        Selection selection = scene.getScene().getSceneBuildingUtil().select().fromTo(pos1, pos2);
        SceneSectionOwnership.Reveal reveal = context.sections.prepare(scene, selection, smartDisplay);
        showAnimatedGroups(scene, context, linkId, existing,
                orderedLayerGroups(pos1, pos2, entranceAnimation), entryDirection, rowDuration, rowInterval, reveal);
    }

    /**
     * Each non-empty group becomes its own show over rowDuration ticks, followed by rowInterval
     * idle ticks. Without an existing link, the first group's element becomes the merge target for
     * every later group and is stored under linkId.
     */
    private static void showAnimatedGroups(SceneBuilder scene, Context context, String linkId,
            ElementLink<WorldSectionElement> existing, List<List<class_2338>> groups,
            class_2350 direction, int rowDuration, int rowInterval, SceneSectionOwnership.Reveal reveal) {
        ElementLink<WorldSectionElement> working = existing;
        for (List<class_2338> group : groups) {
            if (group.isEmpty())
                continue;
            // Captured per iteration, so each merge supplier resolves, at playback, the link
            // chosen before this group.
            final ElementLink<WorldSectionElement> target = working;
            ElementLink<WorldSectionElement> created = context.sections.show(scene,
                    selectionForGroup(scene, group), rowDuration, direction,
                    target == null ? null : () -> scene.getScene().resolve(target), reveal);
            if (working == null) {
                working = created;
                context.sectionLinks.put(linkId, working);
            }
            // With rowInterval 0, the groups are queued back to back with no idle between them.
            if (rowInterval > 0)
                scene.idle(rowInterval);
        }
    }

    private static Selection selectionForGroup(SceneBuilder scene, List<class_2338> group) {
        // The group must be non-empty, because its first position seeds the selection.
        // showAnimatedGroups skips empty groups before calling.
        Selection selection = scene.getScene().getSceneBuildingUtil().select().position(group.get(0));
        for (int i = 1; i < group.size(); i++) {
            selection = selection.add(scene.getScene().getSceneBuildingUtil().select().position(group.get(i)));
        }
        return selection;
    }

    /**
     * Enumerates every cell of the box, sorts the cells for the direction and cuts them into
     * layers along the swept coordinate. Example: corners (0,0,0) and (1,1,1) with "up" give two
     * groups of four, y = 0 then y = 1, while "simultaneous" gives one group of eight.
     */
    private static List<List<class_2338>> orderedLayerGroups(class_2338 pos1, class_2338 pos2,
                                                              String entranceAnimation) {
        int minX = Math.min(pos1.method_10263(), pos2.method_10263());
        int minY = Math.min(pos1.method_10264(), pos2.method_10264());
        int minZ = Math.min(pos1.method_10260(), pos2.method_10260());
        int maxX = Math.max(pos1.method_10263(), pos2.method_10263());
        int maxY = Math.max(pos1.method_10264(), pos2.method_10264());
        int maxZ = Math.max(pos1.method_10260(), pos2.method_10260());

        List<class_2338> positions = new ArrayList<>();
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    positions.add(new class_2338(x, y, z));
                }
            }
        }
        // The tie-breaker orders cells by y, then z, then x, so cells within a layer follow a
        // fixed scan order.
        Comparator<class_2338> tieBreaker = Comparator.<class_2338>comparingInt(class_2382::method_10264)
                .thenComparingInt(class_2382::method_10260)
                .thenComparingInt(class_2382::method_10263);
        Comparator<class_2338> comparator = switch (entranceAnimation) {
            case "down" -> Comparator.<class_2338>comparingInt(class_2382::method_10264)
                    .reversed().thenComparing(tieBreaker);
            case "up" -> Comparator.<class_2338>comparingInt(class_2382::method_10264)
                    .thenComparing(tieBreaker);
            case "south" -> Comparator.<class_2338>comparingInt(class_2382::method_10260)
                    .thenComparing(tieBreaker);
            case "north" -> Comparator.<class_2338>comparingInt(class_2382::method_10260)
                    .reversed().thenComparing(tieBreaker);
            case "east" -> Comparator.<class_2338>comparingInt(class_2382::method_10263)
                    .thenComparing(tieBreaker);
            case "west" -> Comparator.<class_2338>comparingInt(class_2382::method_10263)
                    .reversed().thenComparing(tieBreaker);
            default -> tieBreaker;
        };
        positions.sort(comparator);

        // "up", "down" and any other value layer by y, and "simultaneous" puts every cell in one
        // layer.
        ToIntFunction<class_2338> layerKey = switch (entranceAnimation) {
            case "south", "north" -> class_2382::method_10260;
            case "east", "west" -> class_2382::method_10263;
            case "simultaneous" -> pos -> 0;
            default -> class_2382::method_10264;
        };
        List<List<class_2338>> groups = new ArrayList<>();
        List<class_2338> currentGroup = null;
        int currentKey = Integer.MIN_VALUE;
        for (class_2338 pos : positions) {
            int key = layerKey.applyAsInt(pos);
            // A new group starts whenever the layer key changes. The sort keeps equal keys
            // adjacent, so each layer forms exactly one group.
            if (currentGroup == null || key != currentKey) {
                currentGroup = new ArrayList<>();
                groups.add(currentGroup);
                currentKey = key;
            }
            currentGroup.add(pos);
        }
        return groups;
    }

    /**
     * Generated ids count the existing section links plus one, for example "section_3" when two
     * links exist. The caller stores the id only when a section is created under it.
     */
    private static String autoLinkId(Context context) {
        return "section_" + (context.sectionLinks.size() + 1);
    }

    /**
     * Trims and lowercases the input, then maps English names, alternative spellings and
     * other-language aliases to one canonical name. Blank or unknown input gives null, which
     * callers treat as no animation.
     */
    private static String normalizeEntranceAnimation(String raw) {
        if (raw == null || raw.isBlank())
            return null;
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "none", "(无)", "无" -> "none";
            case "simultaneous", "同时" -> "simultaneous";
            case "down", "从上到下", "上到下", "top_to_bottom", "top-down" -> "down";
            case "up", "从下到上", "下到上", "bottom_to_top", "bottom-up" -> "up";
            case "south", "从北到南", "北到南", "north_to_south", "north-south" -> "south";
            case "north", "从南到北", "南到北", "south_to_north", "south-north" -> "north";
            case "east", "从西到东", "西到东", "west_to_east", "west-east" -> "east";
            case "west", "从东到西", "东到西", "east_to_west", "east-west" -> "west";
            default -> null;
        };
    }

    /**
     * Blank or unmatched names give class_2350.field_11033. The input is lowercased but not
     * trimmed.
     */
    private static class_2350 parseDirection(String raw) {
        if (raw == null || raw.isBlank()) {
            return class_2350.field_11033;
        }
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "up" -> class_2350.field_11036;
            case "north" -> class_2350.field_11043;
            case "south" -> class_2350.field_11035;
            case "west" -> class_2350.field_11039;
            case "east" -> class_2350.field_11034;
            default -> class_2350.field_11033;
        };
    }

    /**
     * Blank or unmatched names point DOWN.
     */
    private static Pointing parsePointing(String raw) {
        if (raw == null || raw.isBlank()) {
            return Pointing.DOWN;
        }
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "up" -> Pointing.UP;
            case "left" -> Pointing.LEFT;
            case "right" -> Pointing.RIGHT;
            default -> Pointing.DOWN;
        };
    }

    private static class_3419 parseSoundSource(String raw) {
        if (raw == null || raw.isBlank()) {
            return class_3419.field_15250;
        }
        try {
            // Looks up the uppercased name among the enum constants with valueOf; any failure
            // falls back to the default.
            return class_3419.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (Exception ignored) {
            return class_3419.field_15250;
        }
    }

    /**
     * A null result means no palette was named, and each caller picks its own fallback.
     */
    private static PonderPalette parsePalette(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "white" -> PonderPalette.WHITE;
            case "black" -> PonderPalette.BLACK;
            case "red" -> PonderPalette.RED;
            case "green" -> PonderPalette.GREEN;
            case "blue" -> PonderPalette.BLUE;
            case "input" -> PonderPalette.INPUT;
            case "output" -> PonderPalette.OUTPUT;
            case "slow" -> PonderPalette.SLOW;
            case "medium" -> PonderPalette.MEDIUM;
            case "fast" -> PonderPalette.FAST;
            default -> null;
        };
    }

    /**
     * Unknown property names are skipped, and through setPropertyValue an unparseable value keeps
     * the previous state, so one bad entry does not stop the rest. Later entries are applied on
     * top of earlier ones.
     */
    private static class_2680 applyBlockProperties(class_2680 state, Map<String, String> blockProperties) {
        if (blockProperties == null || blockProperties.isEmpty()) {
            return state;
        }

        class_2689<class_2248, class_2680> definition = state.method_26204().method_9595();
        class_2680 result = state;
        for (Map.Entry<String, String> entry : blockProperties.entrySet()) {
            class_2769<?> property = definition.method_11663(entry.getKey());
            if (property == null) {
                continue;
            }
            result = setPropertyValue(result, property, entry.getValue());
        }
        return result;
    }

    /**
     * The type parameter ties the parsed value to the property's own type T, as method_11657
     * requires.
     */
    private static <T extends Comparable<T>> class_2680 setPropertyValue(class_2680 state, class_2769<T> property, String value) {
        return property.method_11900(value)
                .map(v -> state.method_11657(property, v))
                .orElse(state);
    }

    /**
     * Splits the spec at the first "{": "minecraft:stick{a:1}" gives the id "minecraft:stick" and
     * the inline NBT "{a:1}". A non-blank nbtOverride replaces the inline part. An unknown id
     * gives null, and bad NBT leaves a plain stack.
     */
    private static class_1799 parseItemStackSpec(String raw, String nbtOverride) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        String trimmed = raw.trim();
        String itemIdPart = trimmed;
        String nbtPart = null;

        int brace = trimmed.indexOf('{');
        if (brace >= 0) {
            itemIdPart = trimmed.substring(0, brace).trim();
            nbtPart = trimmed.substring(brace).trim();
        }

        class_2960 itemLoc = class_2960.method_12829(itemIdPart);
        if (itemLoc == null) {
            return null;
        }

        class_1792 item = class_7923.field_41178.method_17966(itemLoc).orElse(null);
        if (item == null) {
            return null;
        }

        class_1799 stack = new class_1799(item);
        String finalNbt = nbtOverride != null && !nbtOverride.isBlank() ? nbtOverride.trim() : nbtPart;

        // "{}" and tags that parse as empty are skipped, so the stack gets no empty component.
        if (finalNbt != null && !finalNbt.isBlank() && !"{}".equals(finalNbt)) {
            try {
                class_2487 tag = class_2522.method_10718(finalNbt);
                if (!tag.method_33133()) {
                    stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
                }
            } catch (Exception ignored) {
            }
        }

        return stack;
    }

    /**
     * Works on method_7972 of base. A patch with an "Item" compound contributes only Item.tag, or
     * nothing when that key is absent; any other patch is merged whole into the stack's tag.
     * Example: {Item:{tag:{a:1}},Age:0} merges {a:1} into the stack.
     */
    private static class_1799 applyPatchToItemStack(class_1799 base, class_2487 patch) {
        class_1799 copy = base.method_7972();

        class_2487 itemPatch = patch;
        if (patch.method_10573("Item", 10)) {
            class_2487 entityItem = patch.method_10562("Item");
            if (entityItem.method_10573("tag", 10)) {
                itemPatch = entityItem.method_10562("tag");
            } else {
                itemPatch = new class_2487();
            }
        }

        if (!itemPatch.method_33133()) {
            // method_57825 is given class_9279.field_49302 as its fallback, and the merged tag is
            // stored back under class_9334.field_49628.
            class_9279 existing = copy.method_57825(class_9334.field_49628, class_9279.field_49302);
            class_2487 stackTag = existing.method_57461();
            stackTag.method_10543(itemPatch.method_10553());
            copy.method_57379(class_9334.field_49628, class_9279.method_57456(stackTag));
        }

        return copy;
    }

    /**
     * Any of these keys marks the patch as aimed at the entity as well as at its stack. A patch
     * with none of them affects only the stack.
     */
    private static boolean isLikelyEntityPatch(class_2487 patch) {
        return patch.method_10573("Item", 10)
                || patch.method_10545("Age")
                || patch.method_10545("PickupDelay")
                || patch.method_10545("Health")
                || patch.method_10545("Motion")
                || patch.method_10545("Pos")
                || patch.method_10545("Rotation")
                || patch.method_10545("NoGravity")
                || patch.method_10545("Glowing")
                || patch.method_10545("Invulnerable")
                || patch.method_10545("UUID")
                || patch.method_10545("Tags");
    }

    /**
     * Save, merge, then load, so keys absent from the patch keep their current values.
     */
    private static void mergeEntityNbt(class_1297 entity, class_2487 patch) {
        class_2487 data = new class_2487();
        entity.method_5647(data);
        data.method_10543(patch.method_10553());
        entity.method_5651(data);
    }

    /**
     * Plans the blocks of a structure NBT placed at a base position with a quarter-turn rotation,
     * and groups the placed positions for entrance animations.
     */
    private static final class ExtraStructurePlanner {
        private static final Logger LOGGER = LogUtils.getLogger();
        /** Block ids that are never placed from a structure. */
        private static final java.util.Set<String> SKIPPED_BLOCK_IDS = java.util.Set.of(
                "minecraft:air",
                "minecraft:cave_air",
                "minecraft:void_air",
                "minecraft:structure_void"
        );

        /** Block-entity keys holding an absolute position. */
        private static final java.util.Set<String> ABSOLUTE_POS_NBT_KEYS = java.util.Set.of("x", "y", "z");

        /** One planned block: final world cell, rotated blockstate, optional block-entity patch. */
        public static final class PlacedBlock {
            public final class_2338 pos;
            public final class_2680 state;
            @Nullable
            public final class_2487 nbt;

            public PlacedBlock(class_2338 pos, class_2680 state, @Nullable class_2487 nbt) {
                this.pos = pos;
                this.state = state;
                this.nbt = nbt;
            }
        }

        /** CW degrees → vanilla rotation. Normalises to the four cardinal quarter-turns. */
        public static class_2470 toVanillaRotation(int degrees) {
            // Example: -90 gives ((-90 % 360) + 360) % 360 = 270, and 450 gives 90. Values that
            // are not multiples of 90, such as 45, fall to the default just like 0.
            int normalized = ((degrees % 360) + 360) % 360;
            return switch (normalized) {
                case 90 -> class_2470.field_11463;
                case 180 -> class_2470.field_11464;
                case 270 -> class_2470.field_11465;
                default -> class_2470.field_11467;
            };
        }

        /**
         * Reads a gzipped structure file, rotates its blocks and shifts them so the
         * rotated minimum corner lands on {@code base}.
         */
        public static List<PlacedBlock> plan(Path nbtFile, class_2338 base, int rotationDegrees)
                throws IOException {
            // Defaults to skipping air, so only stored blocks that are not skipped ids are
            // planned.
            return plan(nbtFile, base, rotationDegrees, true);
        }

        public static List<PlacedBlock> plan(Path nbtFile, class_2338 base, int rotationDegrees,
                                             boolean skipAir) throws IOException {
            // The file stream is closed here. The InputStream overload below leaves closing to its
            // caller.
            try (var input = Files.newInputStream(nbtFile)) {
                return plan(input, base, rotationDegrees, skipAir);
            }
        }

        public static List<PlacedBlock> plan(InputStream input, class_2338 base,
                                             int rotationDegrees, boolean skipAir) throws IOException {
            // The stream is gunzipped and read as one root compound with class_2507.method_10625.
            class_2487 root = class_2507.method_10625(new DataInputStream(new BufferedInputStream(new GZIPInputStream(input))),
                    class_2505.method_53899(1 << 29));
            return plan(root, base, rotationDegrees, skipAir);
        }

        public static List<PlacedBlock> plan(class_2487 root, class_2338 base, int rotationDegrees) {
            return plan(root, base, rotationDegrees, true);
        }

        public static List<PlacedBlock> plan(class_2487 root, class_2338 base,
                                             int rotationDegrees, boolean skipAir) {
            class_2470 rotation = toVanillaRotation(rotationDegrees);

            // Palette slots stay aligned with the file's state indices even for unusable entries,
            // which hold null and are filtered through resolveEntryState.
            class_2680[] palette = parsePalette(root.method_10554("palette", 10));
            class_2499 blocks = root.method_10554("blocks", 10);

            // When not skipping air, iterate the full size grid so air cells inside the
            // bounds are kept. When skipping air, iterate only the stored blocks.
            List<class_2338> rotatedPositions = new ArrayList<>();
            List<class_2680> rotatedStates = new ArrayList<>();
            List<class_2487> blockNbts = new ArrayList<>();

            // Entries without a three-int position, with an unusable state index or with a skipped
            // block id are dropped, so only real blocks are planned.
            if (skipAir) {
                for (int i = 0; i < blocks.size(); i++) {
                    class_2487 entry = blocks.method_10602(i);
                    class_2338 src = readEntryPos(entry);
                    if (src == null) continue;
                    class_2680 state = resolveEntryState(entry, palette);
                    if (state == null || isSkippedBlock(state)) continue;
                    rotatedPositions.add(src.method_10070(rotation));
                    rotatedStates.add(state.method_26186(rotation));
                    blockNbts.add(readBlockEntityPatch(entry));
                }
            } else {
                // The full-grid branch needs a size of three ints, and without one nothing is
                // planned. Every grid cell is emitted, using air where no entry exists or where
                // the entry is unusable or a skipped id, so placement overwrites whatever was
                // there.
                class_2499 sizeTag = root.method_10554("size", 3);
                if (sizeTag.size() < 3) return List.of();
                int sizeX = sizeTag.method_10600(0), sizeY = sizeTag.method_10600(1), sizeZ = sizeTag.method_10600(2);
                // Entries are indexed by packed position, and a later entry for the same cell
                // replaces an earlier one.
                Map<Long, class_2487> entryByPos = new HashMap<>(blocks.size());
                for (int i = 0; i < blocks.size(); i++) {
                    class_2487 entry = blocks.method_10602(i);
                    class_2338 p = readEntryPos(entry);
                    if (p != null) {
                        entryByPos.put(p.method_10063(), entry);
                    }
                }
                class_2680 airState = class_2246.field_10124.method_9564();
                for (int x = 0; x < sizeX; x++)
                    for (int y = 0; y < sizeY; y++)
                        for (int z = 0; z < sizeZ; z++) {
                            class_2338 src = new class_2338(x, y, z);
                            class_2487 entry = entryByPos.get(src.method_10063());
                            class_2680 state = airState;
                            class_2487 patch = null;
                            if (entry != null) {
                                class_2680 es = resolveEntryState(entry, palette);
                                if (es != null && !isSkippedBlock(es)) {
                                    state = es;
                                    patch = readBlockEntityPatch(entry);
                                }
                            }
                            // Three parallel lists share one index per cell. Positions and states
                            // are rotated with the same class_2470.
                            rotatedPositions.add(src.method_10070(rotation));
                            rotatedStates.add(state.method_26186(rotation));
                            blockNbts.add(patch);
                        }
            }
            if (rotatedPositions.isEmpty()) {
                return List.of();
            }

            // Find the minimum corner of the rotated positions.
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            // Example: rotated positions spanning x -2..0 with base x 10 give offsetX 12, so x -2
            // lands on 10 and x 0 on 12.
            for (class_2338 p : rotatedPositions) {
                if (p.method_10263() < minX) minX = p.method_10263();
                if (p.method_10264() < minY) minY = p.method_10264();
                if (p.method_10260() < minZ) minZ = p.method_10260();
            }

            // Shift so that the rotated minimum corner lands on base.
            int offsetX = base.method_10263() - minX;
            int offsetY = base.method_10264() - minY;
            int offsetZ = base.method_10260() - minZ;

            List<PlacedBlock> result = new ArrayList<>(rotatedPositions.size());
            for (int i = 0; i < rotatedPositions.size(); i++) {
                class_2338 rp = rotatedPositions.get(i);
                class_2338 world = new class_2338(
                        rp.method_10263() + offsetX,
                        rp.method_10264() + offsetY,
                        rp.method_10260() + offsetZ);
                result.add(new PlacedBlock(world, rotatedStates.get(i), blockNbts.get(i)));
            }
            return result;
        }

        @Nullable
        private static class_2338 readEntryPos(class_2487 entry) {
            class_2499 pos = entry.method_10554("pos", 3);
            // Fewer than three values means an unusable position, and the entry is skipped.
            if (pos.size() < 3) return null;
            return new class_2338(pos.method_10600(0), pos.method_10600(1), pos.method_10600(2));
        }

        @Nullable
        private static class_2680 resolveEntryState(class_2487 entry, class_2680[] palette) {
            int stateIdx = entry.method_10550("state");
            // Both an out-of-range index and a null palette slot give null.
            if (stateIdx < 0 || stateIdx >= palette.length) return null;
            return palette[stateIdx];
        }

        /**
         * Compares the registry id string of the state's block with SKIPPED_BLOCK_IDS.
         */
        private static boolean isSkippedBlock(class_2680 state) {
            class_2960 key = class_7923.field_41175.method_10221(state.method_26204());
            return key != null && SKIPPED_BLOCK_IDS.contains(key.toString());
        }

        @Nullable
        private static class_2487 readBlockEntityPatch(class_2487 entry) {
            if (!entry.method_10573("nbt", 10)) return null;
            // The x, y and z keys are removed from the method_10553 result. An empty remainder
            // becomes null, so no block-entity merge is queued for that cell.
            class_2487 raw = entry.method_10562("nbt").method_10553();
            // Drop the stored absolute position so it doesn't override the placed position.
            for (String key : ABSOLUTE_POS_NBT_KEYS) raw.method_10551(key);
            return raw.method_33133() ? null : raw;
        }

        private static class_2680[] parsePalette(class_2499 paletteTag) {
            class_2680[] palette = new class_2680[paletteTag.size()];
            for (int i = 0; i < paletteTag.size(); i++) {
                palette[i] = parsePaletteEntry(paletteTag.method_10602(i));
            }
            return palette;
        }

        @Nullable
        private static class_2680 parsePaletteEntry(class_2487 entry) {
            String name = entry.method_10558("Name");
            // An unparseable name or unknown block logs a warning and returns null rather than
            // failing the whole plan.
            class_2960 id = class_2960.method_12829(name);
            if (id == null) {
                LOGGER.warn("show_extra_structure: unparseable palette entry '{}'", name);
                return null;
            }
            class_2248 block = class_7923.field_41175.method_17966(id).orElse(null);
            if (block == null) {
                LOGGER.warn("show_extra_structure: unknown block in palette '{}'", name);
                return null;
            }
            class_2680 state = block.method_9564();
            if (entry.method_10573("Properties", 10)) {
                class_2487 props = entry.method_10562("Properties");
                class_2689<class_2248, class_2680> def = block.method_9595();
                // Properties the block does not define are ignored, and values that fail to parse
                // keep the current state through applyProperty.
                for (String key : props.method_10541()) {
                    class_2769<?> prop = def.method_11663(key);
                    if (prop != null) state = applyProperty(state, prop, props.method_10558(key));
                }
            }
            return state;
        }

        private static <T extends Comparable<T>> class_2680 applyProperty(
                class_2680 state, class_2769<T> prop, String value) {
            return prop.method_11900(value).map(v -> state.method_11657(prop, v)).orElse(state);
        }

        /**
         * Groups placed positions into contiguous strips, ordered for the given entrance animation.
         */
        public static List<List<class_2338>> segmentForAnimation(
                List<PlacedBlock> blocks, String entranceAnimation) {
            if (blocks.isEmpty()) return List.of();

            // Null becomes an empty string, which like any unknown name uses the y-layer, z-row,
            // x-strip order of "up".
            String anim = entranceAnimation == null ? "" : entranceAnimation;
            // Reveal order: layer is the primary axis (slowest-varying), row the secondary, strip the
            // fastest. A group is one contiguous run along the strip axis.
            ToIntFunction<class_2338> layerKey;
            ToIntFunction<class_2338> rowKey;
            ToIntFunction<class_2338> stripKey;
            boolean reverseLayer;
            switch (anim) {
                case "down" -> {
                    layerKey = class_2382::method_10264; rowKey = class_2382::method_10260; stripKey = class_2382::method_10263; reverseLayer = true;
                }
                case "up" -> {
                    layerKey = class_2382::method_10264; rowKey = class_2382::method_10260; stripKey = class_2382::method_10263; reverseLayer = false;
                }
                case "south" -> {
                    layerKey = class_2382::method_10260; rowKey = class_2382::method_10264; stripKey = class_2382::method_10263; reverseLayer = false;
                }
                case "north" -> {
                    layerKey = class_2382::method_10260; rowKey = class_2382::method_10264; stripKey = class_2382::method_10263; reverseLayer = true;
                }
                case "east" -> {
                    layerKey = class_2382::method_10263; rowKey = class_2382::method_10264; stripKey = class_2382::method_10260; reverseLayer = false;
                }
                case "west" -> {
                    layerKey = class_2382::method_10263; rowKey = class_2382::method_10264; stripKey = class_2382::method_10260; reverseLayer = true;
                }
                case "simultaneous" -> {
                    layerKey = pos -> 0; rowKey = class_2382::method_10264; stripKey = class_2382::method_10263; reverseLayer = false;
                }
                default -> { // any unrecognised value
                    layerKey = class_2382::method_10264; rowKey = class_2382::method_10260; stripKey = class_2382::method_10263; reverseLayer = false;
                }
            }

            List<class_2338> positions = new ArrayList<>(blocks.size());
            for (PlacedBlock b : blocks) positions.add(b.pos);
            // Only the layer key is reversed for "down", "north" and "west"; rows and strips keep
            // ascending order.
            Comparator<class_2338> cmp = Comparator.comparingInt(layerKey).thenComparingInt(rowKey).thenComparingInt(stripKey);
            if (reverseLayer) {
                cmp = Comparator.comparingInt(layerKey).reversed().thenComparingInt(rowKey).thenComparingInt(stripKey);
            }
            positions.sort(cmp);

            List<List<class_2338>> groups = new ArrayList<>();
            List<class_2338> current = null;
            // These sentinels matter only before the first position, where the current == null
            // check already starts a group.
            int prevLayer = Integer.MIN_VALUE;
            int prevRow = Integer.MIN_VALUE;
            int prevStrip = Integer.MIN_VALUE;
            for (class_2338 p : positions) {
                int lk = layerKey.applyAsInt(p);
                int rk = rowKey.applyAsInt(p);
                int sk = stripKey.applyAsInt(p);
                // A gap along the strip axis (or any change of row/layer key) ends the current run.
                boolean breakRun = current == null
                        || lk != prevLayer || rk != prevRow || sk != prevStrip + 1;
                if (breakRun) {
                    current = new ArrayList<>();
                    groups.add(current);
                    prevLayer = lk; prevRow = rk;
                }
                // Example: in one row, x = 0, 1 and 3 form the strips [0, 1] and [3], because 3 is
                // not 1 + 1.
                current.add(p);
                prevStrip = sk;
            }
            return groups;
        }

    }

    /**
     * Loads a gzipped structure resource through the client's resource manager. A missing
     * resource, or any error while reading it, logs a warning and skips the step.
     */
    public static void showExtraStructure(SceneBuilder scene, Context context,
                                          class_2960 structureAssetId, class_2338 base,
                                          int rotationDegrees,
                                          boolean replaceAir, Boolean immediateDisplayFlag,
                                          Boolean spawnParticlesFlag,
                                          String entranceAnimation, Integer entranceDuration,
                                          Integer entranceInterval, Boolean smartDisplayFlag,
                                          String linkIdRaw, String directionRaw) {
        if (structureAssetId == null || base == null)
            return;
        class_2487 root;
        try {
            Optional<class_3298> resourceOpt = class_310.method_1551().method_1478().method_14486(structureAssetId);
            if (resourceOpt.isEmpty()) {
                LOGGER.warn("show_extra_structure resource not found: {}", structureAssetId);
                return;
            }
            try (var is = resourceOpt.get().method_14482()) {
                root = class_2507.method_10625(new DataInputStream(new BufferedInputStream(
                        new GZIPInputStream(is))), class_2505.method_53899(1 << 29));
            }
        } catch (Exception ex) {
            LOGGER.warn("show_extra_structure failed to read {}: {}", structureAssetId, ex.getMessage());
            return;
        }
        showExtraStructure(scene, context, root, base, rotationDegrees, replaceAir,
                immediateDisplayFlag, spawnParticlesFlag, entranceAnimation, entranceDuration,
                entranceInterval, smartDisplayFlag, linkIdRaw, directionRaw);
    }

    /**
     * Unlike the resource overload, null arguments throw IllegalArgumentException and read errors
     * propagate. The stream is not closed here.
     */
    public static void showExtraStructure(SceneBuilder scene, Context context,
            InputStream compressedStructure, class_2338 base, int rotationDegrees,
            boolean replaceAir, Boolean immediateDisplayFlag, Boolean spawnParticlesFlag,
            String entranceAnimation, Integer entranceDuration, Integer entranceInterval,
            Boolean smartDisplayFlag, String linkIdRaw, String directionRaw) throws IOException {
        if (compressedStructure == null || base == null)
            throw new IllegalArgumentException("Missing extra structure or position");
        class_2487 root = class_2507.method_10625(new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(compressedStructure))), class_2505.method_53899(1 << 29));
        showExtraStructure(scene, context, root, base, rotationDegrees, replaceAir,
                immediateDisplayFlag, spawnParticlesFlag, entranceAnimation, entranceDuration,
                entranceInterval, smartDisplayFlag, linkIdRaw, directionRaw);
    }

    private static void showExtraStructure(SceneBuilder scene, Context context, class_2487 root,
            class_2338 base, int rotationDegrees, boolean replaceAir, Boolean immediateDisplayFlag,
            Boolean spawnParticlesFlag, String entranceAnimation, Integer entranceDuration,
            Integer entranceInterval, Boolean smartDisplayFlag, String linkIdRaw,
            String directionRaw) {
        // replaceAir plans the full size grid including air, so existing blocks inside the bounds
        // are cleared. Otherwise only stored blocks are placed.
        List<ExtraStructurePlanner.PlacedBlock> placed =
                ExtraStructurePlanner.plan(root, base, rotationDegrees, !replaceAir);
        if (placed.isEmpty()) return;
        String anim = normalizeEntranceAnimation(entranceAnimation);
        boolean simultaneous = "simultaneous".equals(anim);
        boolean directional = anim != null && !"none".equals(anim) && !simultaneous;
        boolean animatedReveal = simultaneous || directional;
        // An animated reveal does not show blocks at placement; the groups reveal them later.
        // Without animation, blocks appear at once unless immediateDisplayFlag is FALSE, and
        // particles require that immediate placement.
        boolean placeVisible = !animatedReveal && !Boolean.FALSE.equals(immediateDisplayFlag);
        boolean particles = placeVisible && !Boolean.FALSE.equals(spawnParticlesFlag);
        Selection placement = selectionForGroup(scene, placed.stream().map(b -> b.pos).toList());
        SceneSectionOwnership.Reveal reveal = null;
        // When animated, prepare is queued before the blocks are written, as in
        // applyAnimatedSetBlock, with smart display on unless FALSE. Otherwise the cells move
        // straight into the base section.
        if (animatedReveal) {
            reveal = context.sections.prepare(scene, placement,
                    !Boolean.FALSE.equals(smartDisplayFlag));
        } else context.sections.place(scene, placement, placeVisible);
        // Blocks are set one at a time because each carries its own rotated state and optional
        // block-entity patch, which is merged into whatever block entity the cell has.
        for (ExtraStructurePlanner.PlacedBlock b : placed) {
            scene.world().setBlock(b.pos, b.state, particles);
            if (b.nbt != null && !b.nbt.method_33133()) {
                class_2487 patch = b.nbt;
                Selection sel = scene.getScene().getSceneBuildingUtil().select().position(b.pos);
                scene.world().modifyBlockEntityNBT(sel, class_2586.class,
                        nbt -> nbt.method_10543(patch.method_10553()), true);
            }
        }
        if (animatedReveal) {
            String linkId = linkIdRaw == null ? "" : linkIdRaw.trim();
            if (linkId.isEmpty()) linkId = autoLinkId(context);
            // "simultaneous" is segmented as "up" but gets no idle between its groups.
            List<List<class_2338>> groups = ExtraStructurePlanner.segmentForAnimation(placed,
                    simultaneous ? "up" : anim);
            int rowDuration = entranceDuration == null ? 20 : Math.max(0, entranceDuration);
            int rowInterval = simultaneous ? 0
                    : (entranceInterval == null ? 1 : Math.max(0, entranceInterval));
            showAnimatedGroups(scene, context, linkId, context.sectionLinks.get(linkId), groups,
                    parseDirection(directionRaw), rowDuration, rowInterval, reveal);
        }
    }
}
