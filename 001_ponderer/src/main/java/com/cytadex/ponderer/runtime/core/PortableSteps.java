/*
 * Converts one DSL step into a single PonderActions call, chosen by the step type lowercased.
 * apply returns true when it handled the type and false for any type not listed, without touching
 * the scene. Coordinate lists become block positions or vectors only when they hold at least three
 * elements; otherwise null is passed on. Entity spawn points instead fall back to a fixed point,
 * and item motion and section offsets fall back to a class_243 constant. Missing numbers get
 * per-type defaults before the call.
 */
package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.runtime.api.PonderActions;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.step.ParticleEffectSpec;

import java.util.List;
import java.util.Locale;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.class_2338;
import net.minecraft.class_243;

final class PortableSteps {
    private PortableSteps() {
    }

    /**
     * Elements past the third are ignored: [1, 2, 3, 9] gives (1, 2, 3), while [1, 2] or null
     * gives null.
     */
    static class_2338 pos(List<Integer> value) {
        return value != null && value.size() >= 3
                ? new class_2338(value.get(0).intValue(), value.get(1).intValue(), value.get(2).intValue()) : null;
    }

    private static class_243 vec(List<Double> value) {
        return value != null && value.size() >= 3
                ? new class_243(value.get(0).doubleValue(), value.get(1).doubleValue(), value.get(2).doubleValue())
                : null;
    }

    /**
     * Used for entity spawns, where a missing or short list falls back to (2.5, 1.5, 2.5) instead
     * of null.
     */
    private static class_243 point(List<Double> value) {
        class_243 vector = vec(value);
        return vector == null ? new class_243(2.5, 1.5, 2.5) : vector;
    }

    /**
     * step.type must not be null, since it is lowercased before matching. Locale.ROOT makes
     * "SHOW_STRUCTURE" match under any default locale, such as one with Turkish casing rules.
     */
    static boolean apply(SceneBuilder scene, DslScene.DslStep step, PonderActions.Context context) {
        switch (step.type.toLowerCase(Locale.ROOT)) {
            case "show_structure" ->
                PonderActions.showStructure(scene, context, pos(step.blockPos), pos(step.blockPos2), step.scale,
                        step.rotation);
            case "create_entity" ->
                PonderActions.createEntity(scene, context, step.entity, point(step.pos != null ? step.pos : step.point),
                        vec(step.lookAt),
                        step.yaw, step.pitch, step.nbt, step.linkId, step.entranceAnimation, step.entranceDuration,
                        step.direction);
            // A null count gives 1, and any value below 1 is raised to 1, so 0 or -5 both spawn a
            // count of 1.
            case "create_item_entity" ->
                PonderActions.createItemEntity(scene, context, step.item,
                        step.count == null ? 1 : Math.max(1, step.count.intValue()),
                        point(step.pos != null ? step.pos : step.point),
                        vec(step.motion) == null ? class_243.field_1353 : vec(step.motion), step.nbt, step.linkId);
            // With no values given, the camera turns 90 degrees about Y and 0 about X, with 20
            // passed as the duration default.
            case "rotate_camera_y" ->
                PonderActions.rotateCameraY(scene, step.degrees == null ? 90f : step.degrees.floatValue(),
                        step.degreesX == null ? 0f : step.degreesX.floatValue(), step.durationOrDefault(20));
            case "highlight_section" ->
                PonderActions.highlightSection(scene, step.color, pos(step.blockPos), pos(step.blockPos2),
                        step.durationOrDefault(40));
            case "encapsulate_bounds" -> PonderActions.encapsulateBounds(scene, pos(step.bounds));
            case "play_sound" ->
                PonderActions.playSound(scene, step.sound, step.soundVolume == null ? 1f : step.soundVolume.floatValue(),
                        step.pitch == null ? 1f : step.pitch.floatValue(), step.source);
            case "set_block" ->
                PonderActions.setBlock(scene, context, step.block, step.blockProperties, pos(step.blockPos),
                        pos(step.blockPos2), step.nbt, step.immediateDisplay, step.spawnParticles,
                        step.entranceAnimation, step.entranceDuration, step.entranceInterval, step.smartDisplay,
                        step.linkId, step.direction);
            case "destroy_block" ->
                PonderActions.destroyBlock(scene, context, pos(step.blockPos), pos(step.blockPos2),
                        step.destroyParticles);
            case "replace_blocks" ->
                PonderActions.replaceBlocks(scene, context, step.block, step.blockProperties, pos(step.blockPos),
                        pos(step.blockPos2), step.spawnParticles);
            case "hide_section" ->
                PonderActions.hideSection(scene, context, pos(step.blockPos), pos(step.blockPos2),
                        step.durationOrDefault(20), step.direction);
            case "show_section_and_merge" ->
                PonderActions.showSectionAndMerge(scene, context, pos(step.blockPos), pos(step.blockPos2), step.linkId,
                        step.durationOrDefault(20), step.direction, step.entranceAnimation, step.entranceDuration,
                        step.entranceInterval, step.smartDisplay);
            // The Y angle takes rotY first, then degrees, then 0. For example degrees 90 with no
            // rotY rotates 90 about Y; rotX and rotZ default to 0.
            case "rotate_section" ->
                PonderActions.rotateSection(scene, context, step.linkId, pos(step.blockPos), pos(step.blockPos2),
                        step.rotX == null ? 0.0 : step.rotX.floatValue(),
                        step.rotY == null ? (double) (step.degrees == null ? 0f : step.degrees.floatValue())
                                : step.rotY.floatValue(),
                        step.rotZ == null ? 0.0 : step.rotZ.floatValue(), step.durationOrDefault(20));
            // A missing or short offset becomes the class_243 constant rather than null.
            case "move_section" ->
                PonderActions.moveSection(scene, context, step.linkId, pos(step.blockPos), pos(step.blockPos2),
                        vec(step.offset) == null ? class_243.field_1353 : vec(step.offset), step.durationOrDefault(20));
            case "toggle_redstone_power" ->
                PonderActions.toggleRedstonePower(scene, pos(step.blockPos), pos(step.blockPos2));
            case "modify_block_entity_nbt" ->
                PonderActions.modifyBlockEntity(scene, step.blockProperties, step.nbt, step.reDrawBlocks,
                        pos(step.blockPos), pos(step.blockPos2));
            case "indicate_redstone" -> PonderActions.indicateRedstone(scene, pos(step.blockPos));
            case "indicate_success" -> PonderActions.indicateSuccess(scene, pos(step.blockPos));
            // Unlike entity spawns, a missing pos stays null here; distribution, spread, motion,
            // count and duration are all derived by ParticleEffectSpec from the same step.
            case "spawn_particles" ->
                PonderActions.spawnParticles(scene, step.particle, vec(step.pos),
                        ParticleEffectSpec.distribution(step), vec(ParticleEffectSpec.spread(step)),
                        vec(ParticleEffectSpec.motion(step)), ParticleEffectSpec.count(step),
                        ParticleEffectSpec.duration(step));
            // fullScene counts only when it is exactly Boolean.TRUE, so null means false.
            case "clear_entities" ->
                PonderActions.clearEntities(scene, context, Boolean.TRUE.equals(step.fullScene), step.entity,
                        step.linkId, pos(step.blockPos), pos(step.blockPos2), step.entranceAnimation,
                        step.entranceDuration,
                        step.direction);
            case "clear_item_entities" ->
                PonderActions.clearItemEntities(scene, context, Boolean.TRUE.equals(step.fullScene), step.item,
                        step.linkId,
                        pos(step.blockPos), pos(step.blockPos2));
            case "modify_entities_nbt" ->
                PonderActions.modifyEntitiesNbt(scene, context, Boolean.TRUE.equals(step.fullScene), step.entity,
                        step.linkId, step.nbt, pos(step.blockPos), pos(step.blockPos2), vec(step.offset), step.duration,
                        step.walkAnimation);
            case "modify_item_entities_nbt" ->
                PonderActions.modifyItemEntitiesNbt(scene, context, Boolean.TRUE.equals(step.fullScene), step.item,
                        step.linkId, step.nbt, pos(step.blockPos), pos(step.blockPos2));
            // Unknown types return false before the final true, so the caller can tell the step
            // was not applied.
            default -> {
                return false;
            }
        }
        return true;
    }
}
