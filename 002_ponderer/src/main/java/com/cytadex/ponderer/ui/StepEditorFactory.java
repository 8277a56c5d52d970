/*
 * Maps a step type string to the editor screen for that step, with one method for adding a new
 * step and one for editing an existing one. Both lowercase the type with Locale.ROOT and switch
 * over the same type names, so a case must be added to both switches or adding and editing will
 * disagree. Several types share one screen class and differ only by the name string and flags
 * passed in. An unrecognised type yields null, so callers must check the result before opening a
 * screen.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ponder.DslScene;

import java.util.Locale;

import javax.annotation.Nullable;

public final class StepEditorFactory {
    private StepEditorFactory() {}

    /**
     * Builds a screen for a step that does not exist yet, so each constructor gets only the scene,
     * its index and the parent screen. A null type throws NullPointerException from toLowerCase
     * rather than returning null. For example, "Show_Structure" becomes "show_structure" and opens
     * ShowStructureScreen.
     */
    @Nullable
    public static AbstractStepEditorScreen createAddScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        // Locale.ROOT keeps the case mapping independent of the user's locale, so a type
        // containing "I" lowercases the same on every system.
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "show_structure" -> new ShowStructureScreen(scene, sceneIndex, parent);
            case "show_extra_structure" -> new ShowExtraStructureScreen(scene, sceneIndex, parent);
            case "idle" -> new IdleScreen(scene, sceneIndex, parent);
            case "text" -> new TextStepScreen(scene, sceneIndex, parent);
            case "shared_text" -> new SharedTextScreen(scene, sceneIndex, parent);
            case "create_entity" -> new CreateEntityScreen(scene, sceneIndex, parent);
            case "create_item_entity" -> new CreateItemEntityScreen(scene, sceneIndex, parent);
            case "rotate_camera_y" -> new RotateCameraScreen(scene, sceneIndex, parent);
            case "zoom_scene" -> new ZoomSceneScreen(scene, sceneIndex, parent);
            case "highlight_section" -> new HighlightSectionScreen(scene, sceneIndex, parent);
            case "show_controls" -> new ShowControlsScreen(scene, sceneIndex, parent);
            case "show_interface" -> new ShowInterfaceScreen(scene, sceneIndex, parent);
            case "change_interface_slot" -> new ChangeInterfaceSlotScreen(scene, sceneIndex, parent);
            case "click_interface" -> new ClickInterfaceScreen(scene, sceneIndex, parent);
            case "encapsulate_bounds" -> new EncapsulateBoundsScreen(scene, sceneIndex, parent);
            case "play_sound" -> new PlaySoundScreen(scene, sceneIndex, parent);
            case "set_block" -> new SetBlockScreen(scene, sceneIndex, parent);
            case "destroy_block" -> new DestroyBlockScreen(scene, sceneIndex, parent);
            case "replace_blocks" -> new ReplaceBlocksScreen(scene, sceneIndex, parent);
            // hide_section and show_section_and_merge use the four-flag SelectionOperationScreen
            // constructor, while toggle_redstone_power below uses a two-flag overload; the flags
            // for each type must match those in createEditScreen.
            case "hide_section" -> new SelectionOperationScreen("hide_section", true, false, true, scene, sceneIndex, parent);
            case "show_section_and_merge" -> new SelectionOperationScreen("show_section_and_merge", true, true, true, scene, sceneIndex, parent);
            case "toggle_redstone_power" -> new SelectionOperationScreen("toggle_redstone_power", false, false, scene, sceneIndex, parent);
            // The boolean is the only thing separating rotate_section (true) from move_section
            // (false) in the shared SectionTransformScreen.
            case "rotate_section" -> new SectionTransformScreen("rotate_section", true, scene, sceneIndex, parent);
            case "move_section" -> new SectionTransformScreen("move_section", false, scene, sceneIndex, parent);
            case "modify_block_entity_nbt" -> new ModifyBlockEntityNbtScreen(scene, sceneIndex, parent);
            // No type string is passed, so these three cases build identical screens here.
            case "spawn_particles", "indicate_redstone", "indicate_success" -> new ParticleEffectScreen(scene, sceneIndex, parent);
            case "clear_entities" -> new ClearEntitiesScreen("clear_entities", scene, sceneIndex, parent);
            case "clear_item_entities" -> new ClearEntitiesScreen("clear_item_entities", scene, sceneIndex, parent);
            case "modify_entities_nbt" -> new ModifyEntitiesNbtScreen("modify_entities_nbt", scene, sceneIndex, parent);
            case "modify_item_entities_nbt" -> new ModifyEntitiesNbtScreen("modify_item_entities_nbt", scene, sceneIndex, parent);
            // Types with no case here, including ones such as set_interface_slots that
            // StepPreviewText can summarise, return null.
            default -> null;
        };
    }

    /**
     * Builds a screen pre-filled from an existing step; stepIndex and step are appended after the
     * arguments createAddScreen uses. Unlike createAddScreen, a null step or null type returns
     * null instead of throwing.
     */
    @Nullable
    public static AbstractStepEditorScreen createEditScreen(
        DslScene.DslStep step,
        int stepIndex,
        DslScene scene,
        int sceneIndex,
        SceneEditorScreen parent
    ) {
        if (step == null || step.type == null) {
            return null;
        }

        // Same type names and constructor flags as createAddScreen, with the type read from the
        // step itself.
        return switch (step.type.toLowerCase(Locale.ROOT)) {
            case "show_structure" -> new ShowStructureScreen(scene, sceneIndex, parent, stepIndex, step);
            case "show_extra_structure" -> new ShowExtraStructureScreen(scene, sceneIndex, parent, stepIndex, step);
            case "idle" -> new IdleScreen(scene, sceneIndex, parent, stepIndex, step);
            case "text" -> new TextStepScreen(scene, sceneIndex, parent, stepIndex, step);
            case "shared_text" -> new SharedTextScreen(scene, sceneIndex, parent, stepIndex, step);
            case "create_entity" -> new CreateEntityScreen(scene, sceneIndex, parent, stepIndex, step);
            case "create_item_entity" -> new CreateItemEntityScreen(scene, sceneIndex, parent, stepIndex, step);
            case "rotate_camera_y" -> new RotateCameraScreen(scene, sceneIndex, parent, stepIndex, step);
            case "zoom_scene" -> new ZoomSceneScreen(scene, sceneIndex, parent, stepIndex, step);
            case "highlight_section" -> new HighlightSectionScreen(scene, sceneIndex, parent, stepIndex, step);
            case "show_controls" -> new ShowControlsScreen(scene, sceneIndex, parent, stepIndex, step);
            case "show_interface" -> new ShowInterfaceScreen(scene, sceneIndex, parent, stepIndex, step);
            case "change_interface_slot" -> new ChangeInterfaceSlotScreen(scene, sceneIndex, parent, stepIndex, step);
            case "click_interface" -> new ClickInterfaceScreen(scene, sceneIndex, parent, stepIndex, step);
            case "encapsulate_bounds" -> new EncapsulateBoundsScreen(scene, sceneIndex, parent, stepIndex, step);
            case "play_sound" -> new PlaySoundScreen(scene, sceneIndex, parent, stepIndex, step);
            case "set_block" -> new SetBlockScreen(scene, sceneIndex, parent, stepIndex, step);
            case "destroy_block" -> new DestroyBlockScreen(scene, sceneIndex, parent, stepIndex, step);
            case "replace_blocks" -> new ReplaceBlocksScreen(scene, sceneIndex, parent, stepIndex, step);
            case "hide_section" -> new SelectionOperationScreen(
                "hide_section", true, false, true, scene, sceneIndex, parent, stepIndex, step
            );
            case "show_section_and_merge" -> new SelectionOperationScreen(
                "show_section_and_merge", true, true, true, scene, sceneIndex, parent, stepIndex, step
            );
            case "toggle_redstone_power" -> new SelectionOperationScreen(
                "toggle_redstone_power", false, false, scene, sceneIndex, parent, stepIndex, step
            );
            case "rotate_section" -> new SectionTransformScreen(
                "rotate_section", true, scene, sceneIndex, parent, stepIndex, step
            );
            case "move_section" -> new SectionTransformScreen(
                "move_section", false, scene, sceneIndex, parent, stepIndex, step
            );
            case "modify_block_entity_nbt" -> new ModifyBlockEntityNbtScreen(scene, sceneIndex, parent, stepIndex, step);
            case "spawn_particles", "indicate_redstone", "indicate_success" ->
                new ParticleEffectScreen(scene, sceneIndex, parent, stepIndex, step);
            case "clear_entities" -> new ClearEntitiesScreen(
                "clear_entities", scene, sceneIndex, parent, stepIndex, step
            );
            case "clear_item_entities" -> new ClearEntitiesScreen(
                "clear_item_entities", scene, sceneIndex, parent, stepIndex, step
            );
            case "modify_entities_nbt" -> new ModifyEntitiesNbtScreen(
                "modify_entities_nbt", scene, sceneIndex, parent, stepIndex, step
            );
            case "modify_item_entities_nbt" -> new ModifyEntitiesNbtScreen(
                "modify_item_entities_nbt", scene, sceneIndex, parent, stepIndex, step
            );
            // Unknown or untyped-for-editing steps give null, the same as in createAddScreen.
            default -> null;
        };
    }
}
